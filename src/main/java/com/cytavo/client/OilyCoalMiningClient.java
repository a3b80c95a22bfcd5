/*
 * Plays mining effects from a packet once its dimension matches the loaded level: the given number
 * of sparks from the origin along the normal, one smoke puff at each listed point, and one lava
 * particle at the origin when flagged.
 */
package com.cytavo.client;

import com.cytavo.client.particle.FabricationSpark;
import com.cytavo.packet.MiningParticlesPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

public final class OilyCoalMiningClient {
	private OilyCoalMiningClient() {
	}

	public static void receive(MiningParticlesPayload payload) {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = client.level;
		if (level == null || !level.dimension().identifier().equals(payload.dimension))
			return;
		// Each spark gets a random value in [0.15, 0.35).
		for (int i = 0; i < payload.sparks; i++)
			client.particleEngine.add(new FabricationSpark(
					level,
					payload.origin,
					payload.normal,
					0.15d + level.getRandom().nextDouble() * (0.35d - 0.15d)
			));
		for (Vec3 s : payload.smoke)
			level.addParticle(ParticleTypes.SMOKE, s.x, s.y, s.z, 0, 0, 0);
		if (payload.lava)
			level.addParticle(ParticleTypes.LAVA, payload.origin.x, payload.origin.y, payload.origin.z, 0, 0, 0);
	}
}
