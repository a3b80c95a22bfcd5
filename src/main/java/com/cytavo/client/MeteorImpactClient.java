/*
 * Handles a meteor-impact packet on the client. Packets for any dimension other than the loaded
 * level's are ignored. A ring packet adds a single shockwave particle; any other packet plays
 * three layered bursts of sound, flame and debris at the impact point.
 */
package com.cytavo.client;

import com.hbm.client.ClientEffects;
import com.hbm.sound.ModSounds;
import com.cytavo.packet.MeteorImpactPayload;
import com.cytavo.particle.MeteorShockwaveParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class MeteorImpactClient {
	private MeteorImpactClient() {
	}

	public static void receive(MeteorImpactPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null || !level.dimension().identifier().equals(payload.dimension))
			return;
		if (payload.ring)
			minecraft.particleEngine.add(new MeteorShockwaveParticle(
					level,
					payload.x,
					payload.y,
					payload.z
			));
		else {
			// The three bursts go from few, large, slow debris (5 pieces, size 16, speed 0.5) to
			// many, small, fast ones (16 pieces, size 4, speed 1.2).
			burst(level, payload.x, payload.y, payload.z, 5, 16, 0.5F);
			burst(level, payload.x, payload.y, payload.z, 12, 8, 1F);
			burst(level, payload.x, payload.y, payload.z, 16, 4, 1.2F);
		}
	}

	private static void burst(
			ClientLevel level,
			double x,
			double y,
			double z,
			int debrisCount,
			int debrisSize,
			float debrisVelocity
	) {
		RandomSource rand = level.getRandom();
		Minecraft minecraft = Minecraft.getInstance();
		float distance = (float) minecraft.player.getEyePosition().distanceTo(new Vec3(x, y, z));
		// Volume 1e3 lets the sound carry far, and pitch varies from 0.9 to 1.1. The delay is
		// distance / 8.575 ticks, so a listener 171.5 blocks away hears it 20 ticks late.
		minecraft.getSoundManager().playDelayed(new SimpleSoundInstance(ModSounds.WEAPON_EXPLOSION_LARGE_NEAR.get(), SoundSource.BLOCKS, 1e3f, 0.9F+rand.nextFloat() * 0.2F, rand, x, y, z), (int)((distance/8.575)));
		// Ten flames spread sideways with a Gaussian standard deviation of 0.25 and rise at speeds
		// from 0 up to 1.5.
		for (int i = 0; i < 10; i++)
			ClientEffects.spawnRocketFlame(
					level,
					x,
					y,
					z,
					2,
					rand.nextGaussian() * 0.5*0.5,
					rand.nextDouble() * 3*0.5,
					rand.nextGaussian() * 0.5*0.5,
					70 + rand.nextInt(20)
			);
		ClientEffects.spawnDebris(level, x, y, z, debrisCount, debrisSize, 50, debrisVelocity, 3, -2);
	}
}
