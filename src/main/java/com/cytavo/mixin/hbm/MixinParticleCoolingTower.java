/*
 * Replaces each read of the cooling tower particle's windDir flag in tick. When the client wind
 * multiplier is positive, the replacement adds wind-driven acceleration to the particle's
 * velocity, then reports false.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.particle.CoolingTowerParticle;
import com.cytavo.blockentity.machine.CursedWind;
import com.cytavo.blockentity.machine.WindTurbineMath;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(CoolingTowerParticle.class)
public abstract class MixinParticleCoolingTower extends Particle {
	protected MixinParticleCoolingTower(ClientLevel level,double x,double y,double z) {
		super(level,x,y,z);
	}

	/**
	 * Redirecting the field read runs the velocity push at the point where tick checks windDir,
	 * once per read.
	 */
	@Redirect(method = "tick",at = @At(value = "FIELD",target = "Lcom/hbm/client/particle/CoolingTowerParticle;windDir:Z"))
	private boolean cursed$dynamicWind(CoolingTowerParticle particle) {
		// A multiplier of zero or below leaves the velocity untouched.
		double multiplier = CursedWind.multiplier(level);
		if (multiplier > 0) { // push the smoke along the client's wind angle
			double cooling = WindTurbineMath.coolingAcceleration(CursedWind.clientPower(),multiplier);
			// The angle is in degrees and converted to radians. At 0 the full cooling value is
			// added to zd and nothing to xd; at 90 it is subtracted from xd and zd is unchanged.
			zd += Math.cos(CursedWind.clientAngle()/180*Math.PI) * cooling;
			xd -= Math.sin(CursedWind.clientAngle()/180*Math.PI) * cooling;
		}
		return false; // windDir always reads false
	}
}
