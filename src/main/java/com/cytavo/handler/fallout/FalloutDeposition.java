/*
 * Scatters fallout blocks at random over the loaded chunks near a point. Chunks inside a square of
 * radius/16+1 chunks each get a 2-in-51 chance per call. A chunk is eligible only if it is still
 * live and all eight of its neighbours are loaded. In an eligible chunk, one random column inside
 * the circle gets a fallout block on its first non-replaceable surface.
 */
package com.cytavo.handler.fallout;

import com.hbm.blocks.ModBlocks;
import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Probabilistic fallout deposition on loaded chunks.
 */
public final class FalloutDeposition {

	private FalloutDeposition() {
	}

	/**
	 * visited is shared across calls, so each chunk is settled at most once per set. Example:
	 * radius 40 gives maxChunkOffset (int)(2.5+1) = 3.
	 */
	public static void deposit(ServerLevel level, double x, double z, double radius, LongOpenHashSet visited, RandomSource random) {
		int centerChunkX = Mth.floor(x / 16);
		int centerChunkZ = Mth.floor(z / 16);
		int maxChunkOffset = (int)(radius / 16 + 1);
		ArrayList<LevelChunk> loadedChunks = new ArrayList<>();
		// Loaded chunks are gathered into a list first, and blocks are only placed in the loop
		// afterwards.
		ChunkUtil.forEachLoadedChunk(level, loadedChunks::add);
		BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

		for (LevelChunk chunk : loadedChunks) {
			int chunkX = chunk.getPos().x();
			int chunkZ = chunk.getPos().z();
			// The long casts keep the subtraction from overflowing for extreme chunk coordinates.
			if (Math.abs((long)chunkX - centerChunkX) > maxChunkOffset || Math.abs((long)chunkZ - centerChunkZ) > maxChunkOffset) continue;
			// The chunk is marked visited only after it wins the 2-in-51 roll, because the ||
			// short-circuits. A chunk that loses can still be tried on a later call.
			if (random.nextInt(51) >= 2 || !visited.add(ChunkPos.pack(chunkX, chunkZ))) continue;
			if (!admitted(level, chunk, chunkX, chunkZ)) continue;
			int worldX = (chunkX << 4) + random.nextInt(16);
			int worldZ = (chunkZ << 4) + random.nextInt(16);
			// The distance is measured to the column's centre, so a column in a chunk inside the
			// square but outside the circle is skipped.
			if (Math.hypot(x - worldX - 0.5D, z - worldZ - 0.5D) > radius) continue;
			// The start is one above the surface heightmap, capped at the world top.
			int topY = Math.min(level.getMaxY(), chunk.getHeight(Heightmap.Types.WORLD_SURFACE, worldX & 15, worldZ & 15) + 1);
			mutablePos.set(worldX, topY, worldZ);
			while (topY >= level.getMinY() && chunk.getBlockState(mutablePos).canBeReplaced()) mutablePos.setY(--topY);
			// Steps back up to the space above that block. If that space is above getMaxY nothing
			// is placed. Flag 3 in setBlock notifies neighbours and clients.
			if (++topY > level.getMaxY()) continue;
			mutablePos.setY(topY);
			BlockState state = ModBlocks.FALLOUT.get().defaultBlockState();
			if (state.canSurvive(level, mutablePos))
				level.setBlock(mutablePos, state, 3);
		}
	}

	/**
	 * True only if the chunk at these coordinates is still the same instance and none of the eight
	 * surrounding chunks is null.
	 */
	private static boolean admitted(ServerLevel level, LevelChunk current, int chunkX, int chunkZ) {
		if (ChunkUtil.liveChunkNow(level, ChunkPos.pack(chunkX, chunkZ)) != current) return false;
		for (int offsetX = -1; offsetX <= 1; offsetX++)
			for (int offsetZ = -1; offsetZ <= 1; offsetZ++)
				if ((offsetX != 0 || offsetZ != 0)
					&& ChunkUtil.liveChunkNow(level, ChunkPos.pack(chunkX + offsetX, chunkZ + offsetZ)) == null)
					return false;
		return true;
	}
}
