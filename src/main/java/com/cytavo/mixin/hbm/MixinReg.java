/*
 * Extends the block-model registry with models from ForeignBakedBy. The single-block lookup falls
 * back to ForeignBakedBy, and the full map is merged with it.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.model.BlockModel;
import com.hbm.registration.Reg;
import com.cytavo.client.ForeignBakedBy;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Reg.class)
public abstract class MixinReg {
	@ModifyReturnValue(method = "bakedBy(Lnet/minecraft/resources/Identifier;)Ljava/util/function/Supplier;",at = @At("RETURN"))
	private static Supplier<BlockModel<?>> cytavo$foreignModel(Supplier<BlockModel<?>> model, @Local(argsOnly = true) Identifier block) {
		// A non-null supplier from the original lookup always wins. ForeignBakedBy is consulted
		// only when the registry returned null for that block.
		return model != null ? model : ForeignBakedBy.get(block);
	}

	@ModifyReturnValue(method = "bakedBy()Ljava/util/Map;",at = @At("RETURN"))
	private static Map<Identifier, Supplier<BlockModel<?>>> cytavo$foreignModels(Map<Identifier, Supplier<BlockModel<?>>> models) {
		return ForeignBakedBy.merge(models);
	}
}
