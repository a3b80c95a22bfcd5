/*
 * Lets particles that implement AnimatedUvParticle drive their own texture region. Just before
 * writeFrame calls interpX, the instance's UV region is overwritten with the particle's current
 * u0/v0 origin and its extent.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.particle.InstanceParticle;
import com.hbm.client.particle.QuadParticleVisual;
import com.cytavo.client.AnimatedUvParticle;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuadParticleVisual.class,remap = false)
public abstract class MixinQuadParticleVisual {
	@Shadow @Final
	private Particle particle;
	@Shadow @Final
	private InstanceParticle instance;

	@Inject(method = "writeFrame",at = @At(value = "INVOKE",target = "Lcom/hbm/particle/QuadParticle;interpX(F)D"))
	private void cytavo$animatedUv(float partialTick, CallbackInfo callback) {
		if (particle instanceof AnimatedUvParticle uv)
			instance.uvRegion(uv.u0(),uv.v0(),uv.u1() - uv.u0(),uv.v1() - uv.v0());
	}
}
