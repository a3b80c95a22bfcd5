/*
 * spread chooses one random offset inside a cube and reads that spot only if its chunk is loaded.
 * It needs air there, plus support from canBurn, before it places fire. After placing, it hands
 * each of the six neighbouring positions to Firestorm.ignite; nothing is kept between calls.
 */
package com.cytavo.blockentity.machine;

import com.hbm.platform.Platform;
import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stray fire from machines: sets one random spot near a machine alight, and lets that fire reach
 * any chemical plant beside it ({@link Firestorm#ignite}). Only loaded blocks are touched.
 */
public final class WelderFire {
	/**
	 * The arc welder's sparks reach two blocks.
	 */
	public static final int DEFAULT_RADIUS = 2;

	private WelderFire() {
	}

	public static void spread(ServerLevel level, BlockPos origin) {
		spread(level, origin, DEFAULT_RADIUS);
	}

	/**
	 * Picks one position in the cube of the given radius around the origin. If it is loaded air
	 * with something to burn on (a sturdy floor or a flammable neighbour), fire is placed there, and
	 * every chemical plant touching that spot is ignited.
	 */
	public static void spread(ServerLevel level, BlockPos origin, int radius) {
		RandomSource random = level.getRandom();
		// This is the number of positions per axis: radius 2 gives span 5, and nextInt(5) - 2
		// yields -2..2. Radius 0 always picks the origin itself.
		int span = radius * 2 + 1;
		BlockPos target = origin.offset(random.nextInt(span) - radius, random.nextInt(span) - radius, random.nextInt(span) - radius);
		BlockState state = ChunkUtil.blockStateIfLoaded(level, target);
		// Null means the chunk is unloaded; a non-air target is left alone, so fire never replaces
		// a block.
		if (state == null || !state.isAir()) return;
		if (!canBurn(level, target)) return;
		// getState chooses the fire variant from the block below the target.
		level.setBlock(target, BaseFireBlock.getState(level, target), Block.UPDATE_ALL);
		for (Direction direction : Direction.VALUES)
			Firestorm.ignite(level, target.relative(direction));
	}

	/**
	 * Fire holds on a sturdy floor or next to anything flammable. Unloaded neighbours count as
	 * neither.
	 */
	private static boolean canBurn(ServerLevel level, BlockPos target) {
		BlockPos below = target.below();
		BlockState floor = ChunkUtil.blockStateIfLoaded(level, below);
		// A sturdy floor alone is enough. Otherwise each neighbour is asked from the face that
		// touches the target, hence getOpposite.
		if (floor != null && floor.isFaceSturdy(level, below, Direction.UP)) return true;
		for (Direction direction : Direction.VALUES) {
			BlockPos neighbor = target.relative(direction);
			BlockState state = ChunkUtil.blockStateIfLoaded(level, neighbor);
			if (state != null && Platform.isFlammable(level, neighbor, state, direction.getOpposite())) return true;
		}
		return false;
	}
}
