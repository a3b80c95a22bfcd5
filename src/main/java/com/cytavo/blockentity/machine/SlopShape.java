/*
 * Describes a 5x5x5 reactor shell whose center sits two blocks behind the controller's facing and
 * two blocks up, and gives every cell a role from its offset to that center. visit and scan walk
 * the same 125 cells in the same order. scan reads each loaded state, checks it against its role
 * with accepts, and collects a bitmask of toxic source blocks in the interior. fuelSources
 * rebuilds that bitmask directly from fuelCell positions, so both methods produce the same bit
 * layout.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blocks.ModBlocks;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class SlopShape {
	public enum Role { CONTROLLER, CASING, GLASS, INTERIOR }
	public record Scan(boolean readable, boolean formed, int sources) {}
	private SlopShape() { }
	/**
	 * Behind means opposite to facing, so the controller lands on the middle of a bottom edge of
	 * the shell, at y offset -2 and two cells along the facing axis.
	 */
	public static BlockPos center(BlockPos core, Direction facing) { return core.relative(facing.getOpposite(), 2).above(2); }
	public static void visit(BlockPos core, Direction facing, BiConsumer<BlockPos, Role> visitor) {
		BlockPos center = center(core, facing);
		for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = -2; y <= 2; y++) {
			BlockPos position = center.offset(x, y, z);
			visitor.accept(position, role(core, position, x, y, z));
		}
	}
	/**
	 * The checks run in this order: the controller overrides the casing role its edge cell would
	 * otherwise get, the inner 3x3x3 is interior, any cell with two offsets at ±2 (edges and
	 * corners) is casing, and the remaining face cells are glass.
	 */
	private static Role role(BlockPos core, BlockPos position, int x, int y, int z) {
		if (position.equals(core)) return Role.CONTROLLER;
		if (Math.abs(x) <= 1 && Math.abs(y) <= 1 && Math.abs(z) <= 1) return Role.INTERIOR;
		if ((Math.abs(x) == 2 && Math.abs(y) == 2) || (Math.abs(z) == 2 && Math.abs(y) == 2) || (Math.abs(x) == 2 && Math.abs(z) == 2)) return Role.CASING;
		return Role.GLASS;
	}
	public static Scan scan(Level level, BlockPos core, Direction facing) {
		BlockPos center = center(core, facing);
		Direction forward = facing.getOpposite();
		Direction right = forward.getClockWise();
		boolean readable = true;
		boolean formed = true;
		int sources = 0;
		for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = -2; y <= 2; y++) {
			BlockPos position = center.offset(x, y, z);
			Role role = role(core, position, x, y, z);
			BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
			// An unloaded cell only clears readable and is never judged for formed, so a partly
			// loaded shell can report formed true with readable false.
			if (state == null) readable = false;
			else if (!accepts(role, state)) formed = false;
			if (role == Role.INTERIOR && source(state)) {
				int dx = position.getX() - core.getX();
				int dz = position.getZ() - core.getZ();
				// Depth runs along forward from the controller, 1 to 3 for interior cells, and
				// across runs sideways, -1 to 1. With height 1 to 3 this gives bits 0 to 26; for
				// example height 2, across 1, depth 3 gives 9 + 6 + 2 = bit 17.
				int depth = dx * forward.getStepX() + dz * forward.getStepZ();
				int across = dx * right.getStepX() + dz * right.getStepZ();
				// same bit layout as fuelSources: layer * 9 + fuel cell index
				sources |= 1 << ((position.getY() - core.getY() - 1) * 9 + (across + 1) * 3 + depth - 1);
			}
		}
		return new Scan(readable, formed, sources);
	}
	public static boolean accepts(Role role, @Nullable BlockState state) {
		if (state == null) return false;
		return switch (role) {
			case CONTROLLER -> state.is(CursedBlocks.SLOP_REACTOR.get());
			case CASING -> state.is(CursedBlocks.SLOP_REACTOR_CASING.get());
			case GLASS -> state.is(CursedBlocks.SLOP_REACTOR_GLASS.get());
			// Interior accepts the toxic block at any liquid level, while only full sources are
			// counted by source.
			case INTERIOR -> state.isAir() || state.is(ModBlocks.TOXIC_BLOCK.get());
		};
	}
	/**
	 * Cell 0 to 8 maps to depth 1 + cell % 3 and across cell / 3 - 1, which are the interior
	 * offsets scan uses; for example cell 5 at height 2 is depth 3, across 0, bit 14 in both
	 * masks.
	 */
	public static BlockPos fuelCell(BlockPos core, Direction facing, int height, int cell) {
		return core.relative(facing.getOpposite(), 1 + (cell % 3)).relative(facing.getOpposite().getClockWise(), (cell / 3) - 1).above(height);
	}
	/**
	 * Liquid level 0 marks a source block, so flowing toxic liquid does not count.
	 */
	public static boolean source(@Nullable BlockState state) {
		return state != null && state.is(ModBlocks.TOXIC_BLOCK.get()) && state.getValue(LiquidBlock.LEVEL) == 0;
	}
	public static int fuelSources(Level level, BlockPos core, Direction facing) {
		int result = 0;
		for (int height = 1; height <= 3; height++) for (int cell = 0; cell < 9; cell++) {
			if (source(ChunkUtil.blockStateIfLoaded(level, fuelCell(core, facing, height, cell)))) result |= 1 << ((height - 1) * 9 + cell);
		}
		return result;
	}
}
