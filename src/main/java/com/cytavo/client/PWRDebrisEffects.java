/*
 * Fills PWRDebrisEntity's static CLIENT_EFFECTS field with a callback that receives the debris,
 * its flammability, its burning and just-extinguished flags, and a random source. It spawns
 * particles and plays fire sound at the debris, and does nothing until register has run.
 */
package com.cytavo.client;

import com.hbm.particle.RBMKFlameParticle;
import com.cytavo.entity.effect.PWRDebrisEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/// Installs the client contributions into {@link PWRDebrisEntity}'s seam.
public final class PWRDebrisEffects {
	private PWRDebrisEffects() {
	}

	public static void register() {
		PWRDebrisEntity.CLIENT_EFFECTS = (debris, flammability, burning, justExtinguished, random) -> {
			// The cast assumes the callback runs only on a client level.
			ClientLevel level = (ClientLevel) debris.level();
			double x = debris.getX();
			double y = debris.getY();
			double z = debris.getZ();

			// The water-out bubbles, once.
			if (justExtinguished) {
				// Starting at 0 to 2 gives between three and five cloud-and-bubble pairs.
				for (int i = random.nextInt(3); i < 5; i++) {
					level.addParticle(ParticleTypes.CLOUD, x, y, z, 0, 0, 0);
					level.addParticle(ParticleTypes.BUBBLE, x, y, z, 0, 0, 0);
				}
			}

			// The burning flames and crackle, on one tick in fifty.
			if (burning && random.nextInt(50) == 0) {
				// Flammability of one million or more produces a large RBMK flame on only one in
				// five of the selected ticks. Lower values always get small flames and lava.
				if (flammability >= 1_000_000) {
					if (random.nextInt(5) == 0)
						Minecraft.getInstance().particleEngine.add(new RBMKFlameParticle(level, x, y + 1.75, z + 0.5, 300));
				} else {
					// This loop adds two or three flames; the lava loop below adds none or one.
					for (int i = random.nextInt(2); i < 3; i++)
						level.addParticle(ParticleTypes.FLAME, x, y, z, 0, 0, 0);
					for (int i = random.nextInt(2); i < 2; i++)
						level.addParticle(ParticleTypes.LAVA, x, y, z, 0, 0, 0);
				}
				BlockPos position = debris.blockPosition();
				// The fire crackle plays at the block centre with volume from 1 to 2 and pitch
				// from 0.3 to 1.0.
				level.playLocalSound(
						position.getX() + 0.5F,
						position.getY() + 0.5,
						position.getZ() + 0.5,
						SoundEvents.FIRE_AMBIENT,
						SoundSource.BLOCKS,
						1 + random.nextFloat(),
						random.nextFloat() * 0.7F + 0.3F,
						false
				);
			}
		};
	}
}
