/*
 * Runs the parallelized nuke ray from floored coordinates and, as each chunk is fixed up, keeps
 * the minimum Y among that chunk's blast positions, which lowestRemovalY exposes.
 */
package com.cytavo.explosion;

import com.hbm.explosion.ExplosionNukeRayParallelized;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Parallelized nuke ray that also records the lowest Y of any block it modified.
 */
public final class EndothermicRay extends ExplosionNukeRayParallelized {
	/**
	 * Stays Integer.MAX_VALUE if no chunk fixup ever reports a position.
	 */
	private int lowestRemovalY = Integer.MAX_VALUE;

	public EndothermicRay(Level level, double x, double y, double z, int strength, int radius) {
		super(level, Mth.floor(x), Mth.floor(y), Mth.floor(z), strength, radius, 1);
	}

	@Override
	protected void chunkFixup(long chunkPos, Long2ObjectOpenHashMap<BlockState> blastChunk,
			LongArrayList singlePositions, long completed, Long2LongOpenHashMap indirect) {
		// The parent fixup runs first; the scan then reads every packed position key of
		// blastChunk.
		super.chunkFixup(chunkPos, blastChunk, singlePositions, completed, indirect);
		LongIterator it = blastChunk.keySet().iterator();
		while (it.hasNext()) {
			lowestRemovalY = Math.min(lowestRemovalY, BlockPos.getY(it.nextLong()));
		}
	}

	public int lowestRemovalY() {
		return lowestRemovalY;
	}
}
