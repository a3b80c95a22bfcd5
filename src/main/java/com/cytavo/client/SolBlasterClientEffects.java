/*
 * Plays the client effect for a SolBlaster payload, but only while a level is loaded. The effect
 * is either a shake centred on the block or a particle burst three blocks above it.
 */
package com.cytavo.client;

import com.cytavo.client.render.DfcCameraEffects;
import com.cytavo.packet.SolBlasterEffectPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Client side of SolBlaster effects: camera shake for kind 0, otherwise a smoke puff with an explosion. */
public final class SolBlasterClientEffects {
	private SolBlasterClientEffects() {}

	public static void accept(SolBlasterEffectPayload payload) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) return;
		if (payload.kind == 0) {
			DfcCameraEffects.sourceShake(Vec3.atCenterOf(payload.position), true, 12F, 0.15F, 0.5F, 8F, 0.5F, 50D, 50D);
			return;
		}
		double x = payload.position.getX() + 0.5;
		double y = payload.position.getY() + 3;
		double z = payload.position.getZ() + 0.5;
		RandomSource random = client.level.getRandom();
		// Brightness of the central explosion particle.
		float main = 1F - random.nextFloat() * 0.2F;
		// Five grey puffs scaled 1 through 5; each gets its own shade, with channels between 0.25
		// and 0.5.
		for (int i = 0; i < 5; i++) {
			// The cast expects the particle engine to return a SingleQuadParticle for POOF and
			// EXPLOSION.
			SingleQuadParticle puff = (SingleQuadParticle)client.particleEngine
					.createParticle(ParticleTypes.POOF, x, y, z, 0D, 0D, 0D);
			float individual = 1F - random.nextFloat() * 0.5F;
			puff.setColor(0.5F * individual, 0.5F * individual, 0.5F * individual);
			puff.scale(i + 1);
		}
		SingleQuadParticle core = (SingleQuadParticle)client.particleEngine
				.createParticle(ParticleTypes.EXPLOSION, x, y, z, 4D, 0D, 0D);
		// A warm tint, with main between 0.8 and 1, so green is 90% and blue 50% of red.
		core.setColor(main, 0.9F * main, 0.5F * main);
	}
}
