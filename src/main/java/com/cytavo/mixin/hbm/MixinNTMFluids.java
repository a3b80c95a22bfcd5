/*
 * Gives CursedFluids first say on the sprite HBM's fluid code picks for a fluid, passing along the
 * same pattern arguments.
 */
package com.cytavo.mixin.hbm;

import com.hbm.inventory.fluid.NTMFluids;
import com.cytavo.inventory.fluid.CursedFluids;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets our fluids supply their own sprites; falls back to HBM's lookup when
 * CursedFluids has none.
 */
@Mixin(value = NTMFluids.class,remap = false)
public abstract class MixinNTMFluids {

	/**
	 * Injected at HEAD and cancellable, so the stock body can be skipped entirely.
	 */
	@Inject(method = "sprite",at = @At("HEAD"),cancellable = true)
	private static void cytavo$cursedSprite(Fluid fluid,String patternStart,String patternEnd,
			CallbackInfoReturnable<Identifier> cir) {
		Identifier bespoke = CursedFluids.sprite(fluid,patternStart,patternEnd);
		// A non-null result cancels the stock method and becomes its return value; null lets the
		// stock lookup run as usual.
		if (bespoke != null)
			cir.setReturnValue(bespoke);
	}
}
