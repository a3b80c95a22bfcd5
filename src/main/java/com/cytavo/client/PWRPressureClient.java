/*
 * Spawns client particles for a pressure payload: an explosion at the center when burst is set,
 * then, for each sample, a poof, a smoke particle or both, chosen by its mask bits.
 */
package com.cytavo.client;

import com.cytavo.packet.PWRPressurePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

public final class PWRPressureClient {
	private PWRPressureClient() {
	}

	public static void particles(PWRPressurePayload payload) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null)
			return;
		Vec3 center = payload.center;
		// A strength of 2 or more picks the emitter; a strength of 1.5 picks a single explosion.
		if (payload.burst)
			level.addParticle(payload.strength >= 2f
							? ParticleTypes.EXPLOSION_EMITTER
							: ParticleTypes.EXPLOSION,
					true, false, center.x, center.y, center.z, 1d, 0d, 0d);
		for (PWRPressurePayload.Sample sample : payload.samples) {
			Vec3 point = sample.position();
			Vec3 velocity = sample.velocity();
			// Bit 1 places the poof midway to the center: a sample at (10, 64, 0) around a center
			// at (0, 64, 0) gives (5, 64, 0).
			if ((sample.mask() & 1) != 0)
				level.addParticle(ParticleTypes.POOF, true, false,
						(point.x + center.x) / 2d,
						(point.y + center.y) / 2d,
						(point.z + center.z) / 2d,
						velocity.x, velocity.y, velocity.z);
			if ((sample.mask() & 2) != 0)
				level.addParticle(ParticleTypes.SMOKE, false, false,
						point.x, point.y, point.z,
						velocity.x, velocity.y, velocity.z);
		}
	}
}
