/*
 * Computes aiming geometry from the integer offset target minus origin, and casts block rays that
 * read only chunks that are already loaded. core calls ray, which starts at the center of origin,
 * reaches range blocks toward target and hands off to segment with origin skipped, so the ray does
 * not stop inside its own starting block. segment walks the cells through a fresh LoadedView. When
 * that view meets an unloaded chunk it throws the shared UNLOADED exception, and segment catches
 * it and turns it into a miss at that cell.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

public final class DfcAiming {
	/**
	 * A single instance serves every unloaded lookup. It records no stack trace, so reusing it
	 * costs nothing, and it is used only to leave the traversal early.
	 */
	private static final UnknownCell UNLOADED = new UnknownCell();

	private DfcAiming() {
	}

	/**
	 * In Vec3 a zero offset normalizes to the zero vector, so equal positions give no direction.
	 */
	public static Vec3 direction(BlockPos origin, BlockPos target) {
		return new Vec3(
				(double)target.getX() - origin.getX(),
				(double)target.getY() - origin.getY(),
				(double)target.getZ() - origin.getZ()
		).normalize();
	}

	/**
	 * Offsets are widened to long so the subtraction cannot overflow. Ties go to the first check
	 * that matches, so x beats z and z beats y: offset (3, -3, 3) gives EAST, and equal positions
	 * give major 0 == dx, which is also EAST.
	 */
	public static Direction front(BlockPos origin, BlockPos target) {
		long dx = (long)target.getX() - origin.getX();
		long dy = (long)target.getY() - origin.getY();
		long dz = (long)target.getZ() - origin.getZ();
		long major = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
		if (major == dx) return Direction.EAST;
		if (major == -dx) return Direction.WEST;
		if (major == dz) return Direction.SOUTH;
		if (major == -dz) return Direction.NORTH;
		return major == dy ? Direction.UP : Direction.DOWN;
	}

	/**
	 * Uses origin minus target, so a target one block east gives atan2(-1, 0) = -90 degrees and a
	 * target one block south gives 180 degrees.
	 */
	public static double yaw(BlockPos origin, BlockPos target) {
		return Math.toDegrees(Math.atan2((double)origin.getX() - target.getX(), (double)origin.getZ() - target.getZ()));
	}

	/**
	 * Positive when the target is higher: offset (3, 4, 0) gives atan2(4, 3), about 53.13 degrees.
	 */
	public static double pitch(BlockPos origin, BlockPos target) {
		double dx = (double)target.getX() - origin.getX();
		double dy = (double)target.getY() - origin.getY();
		double dz = (double)target.getZ() - origin.getZ();
		return Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
	}

	/**
	 * Projects unit onto the face's outward normal and needs more than 0.15. Unit (1, 0, 0) opens
	 * EAST (1.0) but not WEST (-1.0) or UP (0).
	 */
	public static boolean opensFace(Direction face, Vec3 unit) {
		double component = face.getAxis().choose(unit.x, unit.y, unit.z) * face.getAxisDirection().getStep();
		return component > 0.15;
	}

	/**
	 * Returns null when the ray misses, including when it was cut short at an unloaded cell, or
	 * when the block entity at the hit is not a chamber.
	 */
	public static @Nullable DfcChamberBlockEntity core(
			Level level,
			BlockPos origin,
			BlockPos target,
			int range
	) {
		BlockHitResult hit = ray(level, origin, target, range);
		if (hit.getType() == HitResult.Type.MISS)
			return null;
		return ChunkUtil.blockEntityIfLoaded(level, hit.getBlockPos()) instanceof DfcChamberBlockEntity core ? core : null;
	}

	public static BlockHitResult ray(Level level, BlockPos origin, BlockPos target, int range) {
		if (range <= 0)
			throw new IllegalArgumentException("Nonpositive DFC component range");
		Vec3 from = Vec3.atCenterOf(origin);
		Vec3 direction = direction(origin, target);
		Vec3 to = from.add(direction.scale(range));
		return segment(level, from, to, origin, ClipContext.Fluid.SOURCE_ONLY);
	}

	public static BlockHitResult segment(
			Level level,
			Vec3 from,
			Vec3 to,
			@Nullable BlockPos ignored,
			ClipContext.Fluid fluids
	) {
		return segment(level, from, to, ignored, ClipContext.Block.OUTLINE, fluids);
	}

	/**
	 * The hit callback returns null to keep walking. For each cell it clips the block shape and
	 * the fluid shape against the whole segment and keeps the hit closer to from, and the block
	 * wins ties. A cell with neither hit yields null, because infinity <= infinity picks the null
	 * block result.
	 */
	public static BlockHitResult segment(
			Level level,
			Vec3 from,
			Vec3 to,
			@Nullable BlockPos ignored,
			ClipContext.Block blocks,
			ClipContext.Fluid fluids
	) {
		Vec3 direction = to.subtract(from).normalize();
		LoadedView view = new LoadedView(level);
		ClipContext context = new ClipContext(from, to, blocks, fluids, CollisionContext.empty());
		try {
			return BlockGetter.traverseBlocks(from, to, context, (ray, position) -> {
				// A null ignored matches no position, so every cell is checked.
				if (position.equals(ignored))
					return null;
				BlockState state = view.getBlockState(position);
				BlockHitResult block = ray.getBlockShape(state, view, position).clip(from, to, position);
				BlockHitResult fluid = ray.getFluidShape(state.getFluidState(), view, position).clip(from, to, position);
				double blockDistance = block == null
						? Double.POSITIVE_INFINITY
						: from.distanceToSqr(block.getLocation());
				double fluidDistance = fluid == null
						? Double.POSITIVE_INFINITY
						: from.distanceToSqr(fluid.getLocation());
				return blockDistance <= fluidDistance ? block : fluid;
			}, ray -> BlockHitResult.miss(
					to,
					Direction.getApproximateNearest(-direction.x, -direction.y, -direction.z),
					BlockPos.containing(to)
			));
		} catch (UnknownCell expected) {
			// The miss sits at the center of the unloaded cell rather than at to, so callers can
			// see where the ray was cut short.
			return BlockHitResult.miss(
					Vec3.atCenterOf(view.missing),
					Direction.getApproximateNearest(-direction.x, -direction.y, -direction.z),
					view.missing
			);
		}
	}

	private static final class LoadedView implements BlockGetter {
		private final Level level;
		private BlockPos missing;

		private LoadedView(Level level) {
			this.level = level;
		}

		@Override
		public BlockState getBlockState(BlockPos position) {
			LevelChunk chunk = ChunkUtil.chunkIfLoaded(level, position);
			if (chunk == null) {
				// Copied because traversal passes in a mutable position that keeps moving after
				// this call.
				missing = position.immutable();
				throw UNLOADED;
			}
			return chunk.getBlockState(position);
		}

		@Override
		public FluidState getFluidState(BlockPos position) {
			return getBlockState(position).getFluidState();
		}

		@Override
		public @Nullable BlockEntity getBlockEntity(BlockPos position) {
			LevelChunk chunk = ChunkUtil.chunkIfLoaded(level, position);
			if (chunk == null) {
				missing = position.immutable();
				throw UNLOADED;
			}
			return chunk.getBlockEntity(position);
		}

		@Override
		public int getHeight() {
			return level.getHeight();
		}

		@Override
		public int getMinY() {
			return level.getMinY();
		}
	}

	private static final class UnknownCell extends RuntimeException {
		private UnknownCell() {
			super(null, null, false, false);
		}
	}
}
