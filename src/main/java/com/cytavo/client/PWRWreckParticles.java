/*
 * Stores a callback in PWRWreckBlock.CLIENT_PARTICLES that spawns a flame particle above the block
 * and plays a fire sound; nothing is stored until register runs.
 */
package com.cytavo.client;

import com.hbm.particle.RBMKFlameParticle;
import com.cytavo.blocks.machine.pwr.PWRWreckBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class PWRWreckParticles {
	private PWRWreckParticles() {
	}

	public static void register() {
		PWRWreckBlock.CLIENT_PARTICLES = (level, position, heat, random) -> {
			Minecraft client = Minecraft.getInstance();
			// The flame rises with heat: at heat 4 it sits 1.75 above the block, at heat 7 it sits
			// 2.5 above.
			client.particleEngine.add(new RBMKFlameParticle((ClientLevel)level,
					position.getX() + 0.5d,
					position.getY() + 1.75d + 0.75d * (heat - 4) / 3d,
					position.getZ() + 0.5d,
					300));
			// Volume ranges from 1 to 2 and pitch from 0.3 to 1.
			level.playLocalSound(position.getX() + 0.5f, position.getY() + 0.5d, position.getZ() + 0.5d,
					SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS,
					1f + random.nextFloat(), random.nextFloat() * 0.7f + 0.3f, false);
		};
	}
}
