/*
 * Flattens terrain in ruins-biome columns of a chunk toward height 62, weakening the effect near
 * non-ruins columns so the edges blend in. For each ruins column, the neighbourhood scan gives a
 * ratio, the topmost solid block between 75 and 56 gives the original height, and height()
 * combines them into a target. The column is then rebuilt as stone up to the target and air above
 * it. Heightmaps are re-primed once at the end if any column changed.
 */
package com.cytavo.world.gen.sellacity;

import com.cytavo.world.biome.CursedBiomes;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SellacitySurface {
	private SellacitySurface() {
	}
	/**
	 * Scales the distance from 62 by 1 - 0.75*ratio, truncating toward 62: original 70 with ratio
	 * 1 gives 62 + (int)(8*0.25) = 64, and with ratio 0 it stays 70.
	 */
	public static int height(int original, double ratio) {
		return 62 + (int)((original - 62)*(1 - ratio*0.75));
	}
	public static void flatten(ChunkAccess chunk, BiomeManager biomes) {
		BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos();
		int minX = chunk.getPos().getMinBlockX();
		int minZ = chunk.getPos().getMinBlockZ();
		boolean changed = false;
		for (int z = minZ; z < minZ + 16; z++)
			for (int x = minX; x < minX + 16; x++) {
				if (!biomes.getBiome(sample.set(x, 62, z)).is(CursedBiomes.RUINS))
					continue;
				// Later steps read and write the range 56..75 directly, so a chunk that does not
				// cover it is rejected.
				if (chunk.getMinY() > 56 || chunk.getMaxY() < 75)
					throw new IllegalStateException(
							"Sellacity ruins require the authored56..75 terrain span");
				double ratio = 1;
				// There are 121 offsets at 0.04 each, so 25 non-ruins neighbours bring the ratio
				// to 0, and both loops stop as soon as it reaches 0.
				for (int dx = -5; dx <= 5 && ratio > 0; dx++)
					for (int dz = -5; dz <= 5 && ratio > 0; dz++)
						if (!biomes.getBiome(sample.set(x + dx, 62, z + dz)).is(CursedBiomes.RUINS)
								) {
							// Each nearby non-ruins column weakens the flattening,
							// so terrain blends back toward its original height at the edge.
							ratio = Math.max(0, ratio - 0.04);
						}
				// If every block from 75 down to 56 is air, the column is treated as if its
				// surface were at 75.
				int original = 75;
				for (int y = 75; y >= 56; y--)
					if (!chunk.getBlockState(sample.set(x, y, z)).isAir()) {
						original = y;
						break;
					}
				int target = height(original, ratio);
				// Everything from the chunk top down to 56 is overwritten, including blocks above
				// 75; blocks below 56 are left untouched.
				for (int y = chunk.getMaxY(); y >= 56; y--)
					chunk.setBlockState(sample.set(x, y, z),
							y > target ? Blocks.AIR.defaultBlockState() : Blocks.STONE.defaultBlockState());
				changed = true;
			}
		if (changed)
			Heightmap.primeHeightmaps(chunk,
					EnumSet.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG));
	}
}
