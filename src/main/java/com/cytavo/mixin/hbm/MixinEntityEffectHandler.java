/*
 * Skips the handler's biome radiation step for any living entity that CursedCraterExposure reports
 * as underground, and otherwise lets the original method run unchanged.
 */
package com.cytavo.mixin.hbm;

import com.hbm.handler.EntityEffectHandler;
import com.cytavo.world.CursedCraterExposure;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityEffectHandler.class)
public abstract class MixinEntityEffectHandler {
	@Inject(method = "handleBiomeRadiation", at = @At("HEAD"), cancellable = true,remap = false)
	private static void cytavo$underground(LivingEntity entity, CallbackInfo ci) {
		if(CursedCraterExposure.underground(entity)) ci.cancel();
	}
}
