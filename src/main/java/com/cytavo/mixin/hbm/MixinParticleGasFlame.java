/*
 * Forces HBM's gas flame particle to report the additive particle layer from getLayer.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.particle.GasFlameParticle;
import com.hbm.client.particle.ParticleLayers;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Renders gas flame particles on the additive layer.
 */
@Mixin(value = GasFlameParticle.class,remap = false)
public abstract class MixinParticleGasFlame {
	@ModifyReturnValue(method = "getLayer",at = @At("RETURN"))
	private SingleQuadParticle.Layer cytavo$additive(SingleQuadParticle.Layer original) {
		// The stock result is discarded, so every gas flame particle renders on ADDITIVE
		// regardless of what getLayer computed.
		return ParticleLayers.ADDITIVE;
	}
}
