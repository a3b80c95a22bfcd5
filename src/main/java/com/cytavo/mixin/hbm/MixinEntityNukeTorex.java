/*
 * Takes over the two static factories of the nuke mushroom-cloud entity, normal and balefire. When
 * CytavoTorexConfig is enabled, each HEAD injection cancels the factory and returns the matching
 * CytavoTorexes entity built from the same position and scale. When it is disabled, the original
 * factory runs unchanged.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.effect.NukeTorexEntity;
import com.cytavo.entity.effect.CytavoTorexConfig;
import com.cytavo.entity.effect.CytavoTorexes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NukeTorexEntity.class, remap = false)
public abstract class MixinEntityNukeTorex {
	@Inject(
			method = "statFac",
			at = @At("HEAD"),
			cancellable = true
	)
	private static void cytavo$normal(Level level, double x, double y, double z, float scale, CallbackInfoReturnable<NukeTorexEntity> cir) {
		// The level is cast to ServerLevel, so a non-server Level would throw ClassCastException
		// here.
		if (CytavoTorexConfig.enabled())
			cir.setReturnValue(CytavoTorexes.normal((ServerLevel)level,x,y,z,scale));
	}
	@Inject(
			method = "statFacBale",
			at = @At("HEAD"),
			cancellable = true
	)
	private static void cytavo$bale(Level level, double x, double y, double z, float scale, CallbackInfoReturnable<NukeTorexEntity> cir) {
		if (CytavoTorexConfig.enabled())
			cir.setReturnValue(CytavoTorexes.balefire((ServerLevel)level,x,y,z,scale));
	}
}
