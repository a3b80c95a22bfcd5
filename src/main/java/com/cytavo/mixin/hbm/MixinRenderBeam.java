/*
 * Copies the hue of an AMRifleBeam into the beam renderer's state at the end of
 * extractRenderState, so the hue travels with the extracted state.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.BeamRenderer;
import com.hbm.entity.projectile.BulletBeamBaseEntity;
import com.cytavo.entity.projectile.AMRifleBeam;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BeamRenderer.class)
public abstract class MixinRenderBeam {
	@Inject(method = "extractRenderState(Lcom/hbm/entity/projectile/BulletBeamBaseEntity;Lcom/hbm/client/render/BeamRenderer$State;F)V",at = @At("TAIL"),remap = false)
	private void cytavo$snapshotHue(BulletBeamBaseEntity entity,BeamRenderer.State state,float partialTick,CallbackInfo callback) {
		// For other beams the state's hue is left as it was.
		if (entity instanceof AMRifleBeam beam)
			state.cytavo$beamHue(beam.renderHue());
	}
}
