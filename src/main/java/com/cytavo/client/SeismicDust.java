/*
 * Spawns block dust for a collapse from y0 down to y1 in one column, using the block at y1, or the
 * block at y0 when y1 is air and y0 is not.
 */
package com.cytavo.client;

import com.hbm.util.ChunkUtil;
import com.cytavo.packet.SeismicCollapsePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.state.BlockState;

public final class SeismicDust {
	private SeismicDust() {
	}

	public static void receive(SeismicCollapsePayload payload) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null || !level.dimension().identifier().equals(payload.dimension) || payload.y0 <= payload.y1)
			return;
		BlockPos pos = new BlockPos(payload.x, payload.y1, payload.z);
		BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
		if (state == null)
			return;
		if (state.isAir()) {
			BlockState original = ChunkUtil.blockStateIfLoaded(level, new BlockPos(payload.x, payload.y0, payload.z));
			if (original != null && !original.isAir())
				state = original;
		}
		// Each of the y0 - y1 layers gets a 3 by 3 by 3 grid: y0 70 with y1 67 makes 3 layers and
		// 81 particles.
		for (int i = 1; i <= payload.y0 - payload.y1; i++)
			for (int x = 0; x < 3; x++)
				for (int y = 0; y < 3; y++)
					for (int z = 0; z < 3; z++) {
						double dx = ((double)x + 0.5d) / 3d, dy = ((double)y + 0.5d) / 3d, dz = ((double)z + 0.5d) / 3d;
						// Offsets are 1/6, 1/2 and 5/6; sideways speed is divided by the layer
						// index, so higher layers spread less, and vertical speeds are about
						// -0.58, -0.25 and 0.08.
						level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), payload.x + dx, payload.y1 + i + dy, payload.z + dz,
								(dx - 0.5d) / i, dy - 0.75d, (dz - 0.5d) / i);
					}
	}
}
