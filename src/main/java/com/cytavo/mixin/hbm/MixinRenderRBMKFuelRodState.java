/*
 * Adds the int glow profile to the fuel rod render state through RBMKFuelColorState, so
 * MixinRenderRBMKFuelRod can carry it from extraction to submit. The default of 0 means the submit
 * hook draws untinted.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.RBMKFuelRodRenderer;
import com.cytavo.client.RBMKFuelColorState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(RBMKFuelRodRenderer.State.class)
public abstract class MixinRenderRBMKFuelRodState implements RBMKFuelColorState {
	@Unique
	private int cursed$glowProfile;

	@Override
	public int cursed$glowProfile() {
		return cursed$glowProfile;
	}

	@Override
	public void cursed$glowProfile(int profile) {
		cursed$glowProfile = profile;
	}
}
