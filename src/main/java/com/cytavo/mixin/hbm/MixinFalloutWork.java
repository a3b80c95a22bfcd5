/*
 * Inside the fallout rain's inner worker, each DataGroups Param value read by calculate is
 * replaced with true when the owning rain is a DigammaFalloutRain. Other rains keep the original
 * value.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.effect.FalloutRainEntity;
import com.cytavo.entity.effect.DigammaFalloutRain;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.hbm.entity.effect.FalloutRainEntity$FalloutWork", remap = false)
public abstract class MixinFalloutWork {
	// Outer instance of the inner class
	@Shadow @Final FalloutRainEntity this$0;
	@ModifyExpressionValue(method = "calculate", at = @At(value = "INVOKE", target = "Lcom/hbm/data/DataGroups$Param;get()Ljava/lang/Object;"))
	private Object cytavo$digammaCraterBiome(Object original) {
		// The outer instance is checked, not the worker itself, because the rain entity's type
		// decides the override.
		if (this$0 instanceof DigammaFalloutRain)
			return true;
		return original;
	}
}
