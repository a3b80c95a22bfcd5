/*
 * Prepends WasteEarthStateFix to the rule of the Release14Fix data fix, built against the same
 * output schema.
 */
package com.cytavo.mixin.hbm;

import com.cytavo.util.datafix.WasteEarthStateFix;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.datafixers.DataFix;
import com.mojang.datafixers.TypeRewriteRule;
import com.mojang.datafixers.schemas.Schema;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.hbm.util.datafix.Release14Fix",remap = false)
public abstract class MixinRelease14Fix extends DataFix {
	protected MixinRelease14Fix(Schema outputSchema) {
		super(outputSchema, false);
	}

	@ModifyReturnValue(method = "makeRule",at = @At("RETURN"))
	private TypeRewriteRule cytavo$nativeEarthStates(TypeRewriteRule original) {
		// seq applies the earth-state rule first, so the original rule receives data that the
		// waste earth fix has already rewritten.
		return TypeRewriteRule.seq(
			new WasteEarthStateFix(getOutputSchema()).getRule(),
			original
		);
	}
}
