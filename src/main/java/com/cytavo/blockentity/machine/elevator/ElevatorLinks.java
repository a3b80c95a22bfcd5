/*
 * Resolves elevator block entities while touching only loaded chunks. It finds a pulley at or
 * above a column, a floor block through its multiblock core, the floor number beside a position,
 * and the floor block on a cabin side. It also tests whether an area's chunks are all loaded. Each
 * lookup returns null or an empty result instead of loading anything.
 */
package com.cytavo.blockentity.machine.elevator;

import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.util.ChunkUtil;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ElevatorLinks {
	private ElevatorLinks() {}

	@Nullable
	public static ElevatorPulleyBlockEntity pulley(Level level, BlockPos pos) {
		final var be = ChunkUtil.blockEntityIfLoaded(level, pos);
		return be instanceof ElevatorPulleyBlockEntity pulley ? pulley : null;
	}

	@Nullable
	public static ElevatorPulleyBlockEntity above(Level level, BlockPos pos) {
		// Servers use the pulley index. Clients scan upward from pos, clamped to the level's
		// minimum Y. The scan returns null at the first unloaded chunk.
		if (level instanceof ServerLevel server) return ElevatorPulleyIndex.above(server, pos);
		for (var y = Math.max(pos.getY(), level.getMinY()); y <= level.getMaxY(); y++) {
			final var scan = new BlockPos(pos.getX(), y, pos.getZ());
			if (ChunkUtil.chunkIfLoaded(level, scan) == null) return null;
			final var pulley = pulley(level, scan);
			if (pulley != null) return pulley;
		}
		return null;
	}

	@Nullable
	public static ElevatorFloorBlockEntity floor(Level level, BlockPos pos) {
		final var state = ChunkUtil.blockStateIfLoaded(level, pos);
		if (state == null) return null;
		// Any part of a multiblock resolves to its core, and the block entity at that core is
		// returned.
		final var core = MultiblockSurface.coreOfAny(level, pos, state);
		if (core == null) return null;
		return ChunkUtil.blockEntityIfLoaded(level, core) instanceof ElevatorFloorBlockEntity floor ? floor : null;
	}

	public static OptionalInt floorAt(Level level, BlockPos pos) {
		// The four horizontal neighbours are checked in Direction.Plane.HORIZONTAL order. A floor
		// counts only when its core is that neighbour itself, and the first match wins.
		for (final var direction : Direction.Plane.HORIZONTAL) {
			final var sample = pos.relative(direction);
			final var floor = floor(level, sample);
			if (floor != null && floor.getBlockPos().equals(sample)) return OptionalInt.of(floor.floor());
		}
		return OptionalInt.empty();
	}

	@Nullable
	public static BlockPos exterior(Level level, Vec3 origin, float rotation, int side) {
		// The unit vector (0,0,-1) is rotated by side*90 minus rotation degrees. For example, side
		// 0 with rotation 0 samples one block toward -Z, half a block up. A result is returned
		// only if that block is a floor core.
		final var direction = new Vec3(0, 0, -1).yRot((float)Math.toRadians(side * 90 - rotation));
		final var pos = BlockPos.containing(origin.add(direction).add(0, .5, 0));
		final var floor = floor(level, pos);
		return floor != null && floor.getBlockPos().equals(pos) ? floor.getBlockPos() : null;
	}

	public static boolean loaded(Level level, AABB area) {
		// Block coordinates become chunk coordinates by flooring and shifting right by 4, so x =
		// -1 maps to chunk -1. Every overlapped chunk column is checked.
		for (var chunkX = (int)Math.floor(area.minX) >> 4; chunkX <= (int)Math.floor(area.maxX) >> 4; chunkX++)
			for (var chunkZ = (int)Math.floor(area.minZ) >> 4; chunkZ <= (int)Math.floor(area.maxZ) >> 4; chunkZ++)
				if (ChunkUtil.chunkIfLoaded(level, new BlockPos(chunkX << 4, level.getMinY(), chunkZ << 4)) == null) return false;
		return true;
	}
}
