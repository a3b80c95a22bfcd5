/*
 * Puts the generator's original biome back into one 4x4 column of a loaded, fully generated chunk,
 * but only when that column currently holds a crater biome at the given height. Every other column
 * keeps its current biome, and the chunk is then marked for saving and its biomes are resent to
 * clients.
 */
package com.cytavo.explosion;

import com.hbm.world.biome.NtmBiomes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

public final class SoliniumBiomes {
	private SoliniumBiomes() {
	}

	public static void restoreColumn(ServerLevel level, BlockPos position) {
		// Passing false returns null instead of loading or generating the chunk.
		ChunkAccess chunk = level.getChunk(position.getX() >> 4, position.getZ() >> 4, ChunkStatus.FULL, false);
		if (chunk == null) return;
		// Quart coordinates cover 4 blocks each, so block x 37 becomes quart 9.
		int targetX = QuartPos.fromBlock(position.getX());
		int targetZ = QuartPos.fromBlock(position.getZ());
		if (!NtmBiomes.isCrater(chunk.getNoiseBiome(targetX, QuartPos.fromBlock(position.getY()), targetZ))) return;
		BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
		RandomState random = level.getChunkSource().randomState();
		BiomeResolver generated = source.createCachingResolver(random);
		// Every height in the target column is regenerated, not just the height that was checked.
		chunk.fillBiomesFromNoise((x, y, z) -> x == targetX && z == targetZ
				? generated.getNoiseBiome(x, y, z)
				: chunk.getNoiseBiome(x, y, z));
		chunk.markUnsaved();
		level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
	}
}
