/*
 * Turns an alkali fire payload into a burst of flame particles plus one smoke particle at the
 * payload's position in the client level. Nothing is kept between calls, and the period alone
 * decides how many flames there are, how widely they scatter and which kind of smoke is used.
 */
package com.cytavo.client;

import com.cytavo.packet.AlkaliFirePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;

/** Client receivers of the particle payloads sent by particle/CursedParticleEmitters. */
public final class CursedParticlePayloadHandlers {
	private CursedParticlePayloadHandlers() {
	}

	/**
	 * Flames licking up from a burning alkaline item, with a puff of smoke above. The period (the
	 * hazard's intensity, 1 to 6) sets both the number of flames and how far they spread.
	 */
	public static void alkaliFire(AlkaliFirePayload payload) {
		ClientLevel level = Minecraft.getInstance().level;
		// Packets arriving with no client level are dropped.
		if (level == null)
			return;
		RandomSource random = level.getRandom();
		// The width grows with the period: period 1 gives 0.25 and period 6 gives 0.75, and each
		// flame's x and z land within half that width of the centre.
		double spread = 0.15 + payload.period * 0.1;
		// Two flames per period, so 2 at period 1 and 12 at period 6; a period of 0 or less spawns
		// no flames, but the smoke below still appears.
		for (int i = 0; i < payload.period * 2; i++)
			level.addParticle(ParticleTypes.FLAME,
					payload.x + (random.nextDouble() - 0.5) * spread,
					payload.y + random.nextDouble() * 0.3,
					payload.z + (random.nextDouble() - 0.5) * spread,
					(random.nextDouble() - 0.5) * 0.02, 0.02 + random.nextDouble() * 0.04, (random.nextDouble() - 0.5) * 0.02);
		// From period 4 up the smoke is the large kind. It sits 0.4 above the payload point, just
		// over the flames, which rise at most 0.3, and drifts straight up at 0.05.
		level.addParticle(payload.period >= 4 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
				payload.x, payload.y + 0.4, payload.z, 0, 0.05, 0);
	}
}
