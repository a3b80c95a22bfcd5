/*
 * Adds a hue slot, a double defaulting to 0, to BeamRenderer.State. It is exposed through
 * AMRifleBeamColorState as a getter and a setter that MixinRenderBeam fills for AMRifleBeam.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.BeamRenderer;
import com.cytavo.client.AMRifleBeamColorState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(BeamRenderer.State.class)
public abstract class MixinRenderBeamState implements AMRifleBeamColorState {
	@Unique
	private double cytavo$beamHue;

	@Override
	public double cytavo$beamHue() {
		return cytavo$beamHue;
	}

	@Override
	public void cytavo$beamHue(double hue) {
		cytavo$beamHue = hue;
	}
}
