/*
 * Plays a door effect from a payload: a magenta mush particle when mush is set, otherwise a camera
 * shake at the block centre; the return keeps the two effects apart.
 */
package com.cytavo.client;

import com.hbm.client.particle.RBMKMushParticle;
import com.hbm.particle.HbmParticles;
import com.cytavo.client.render.DfcCameraEffects;
import com.cytavo.packet.PinkDoorEffectsPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public final class PinkDoorEffects {
	private PinkDoorEffects() {
	}

	public static void receive(PinkDoorEffectsPayload payload) {
		BlockPos pos = payload.position;
		if (payload.mush) {
			// Spawned one block below the block centre with an upward speed of 12, then given an
			// 80-tick lifetime and a color of red 1, green 0, blue 1.
			Particle particle = Minecraft.getInstance().particleEngine.createParticle((ParticleOptions)HbmParticles.RBMK_MUSH.get(),
					pos.getX() + 0.5d, pos.getY() - 1, pos.getZ() + 0.5d, 0, 12, 0);
			particle.setLifetime(80);
			((RBMKMushParticle)(Object)particle).setColor(1f, 0f, 1f);
			return;
		}
		DfcCameraEffects.sourceShake(Vec3.atCenterOf(pos), true, 300f, 8f, 2f, 12f, 2.5f, 64d, 16d, 4);
	}
}
