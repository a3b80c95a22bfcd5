/*
 * Turns debris impacts into collapsing columns. impact clears the hit block and either collapses
 * the block above at once or queues it, and the per-level tick drains the queue. Each collapse
 * removes one block that lacks solid support, spawning a falling block entity for full solid cubes
 * within five levels of the impact, and queues the block above with depth one higher, so a column
 * drops one block per tick. Positions in chunks that are not loaded go back into the queue instead
 * of being loaded.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blocks.machine.pwr.RBMKSmokeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/// Resolves the block positions exposed by an impact using its own ring-buffer queue.
public final class PWRDebrisCollapses {
	private final ServerLevel level;
	/**
	 * These parallel arrays form one ring buffer: entry k sits at index (head + k) % length, and
	 * all five arrays always have the same length.
	 */
	private long[] positions = new long[32];
	private int[] depths = new int[32];
	private double[] vx = new double[32];
	private double[] vy = new double[32];
	private double[] vz = new double[32];
	private int head;
	private int size;

	public PWRDebrisCollapses(ServerLevel level) {
		this.level = level;
	}

	/// Processes the collapses queued before this tick while the level ticks normally.
	public static void tick(ServerLevel level) {
		if (!level.tickRateManager().runsNormally())
			return;
		PWRDebrisCollapses queue = level.cytavo$pwrCollapsesIfPresent();
		if (queue != null)
			queue.drain();
	}

	/**
	 * Removes a hit block and collapses or queues the exposed column above it.
	 * Returns `false` when the target is unreadable or a smoke marker, otherwise whether the block was changed.
	 */
	public static boolean impact(ServerLevel level, BlockPos position, Vec3 velocity) {
		BlockState state = PWRDebrisRay.state(level, position);
		if (state == null || state.getBlock() instanceof RBMKSmokeBlock)
			return false;
		// One impact in five collapses the exposed block within this call; the rest wait for the
		// next drain.
		boolean immediate = level.getRandom().nextInt(5) == 0;
		boolean changed = level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		PWRDebrisCollapses queue = level.cytavo$pwrCollapses();
		if (immediate) {
			queue.collapse(position.above(), 0, velocity.x, velocity.y, velocity.z);
		} else {
			queue.add(position.above(), 0, velocity.x, velocity.y, velocity.z);
		}
		return changed;
	}

	/// Mirrors vanilla clipping except that unreadable chunks are misses instead of an error.
	public static BlockHitResult trace(ServerLevel level, ClipContext context) {
		BlockHitResult hit = PWRDebrisRay.clip(level, context);
		if (hit != null)
			return hit;
		// An unreadable path reports a miss at the end point, with its face taken from the vector
		// pointing from the end back to the start.
		Vec3 delta = context.getFrom().subtract(context.getTo());
		return BlockHitResult.miss(context.getTo(), Direction.getApproximateNearest(delta.x, delta.y, delta.z),
			BlockPos.containing(context.getTo()));
	}

	private void add(BlockPos position, int depth, double x, double y, double z) {
		// Positions outside the build range are dropped, which ends a column at the top of the
		// world.
		if (level.isOutsideBuildHeight(position))
			return;
		if (size == positions.length)
			grow();
		int i = (head + size++) % positions.length;
		positions[i] = position.asLong();
		depths[i] = depth;
		vx[i] = x;
		vy[i] = y;
		vz[i] = z;
	}

	private void grow() {
		// Doubling also unwraps the ring. With length 32, head 30 and size 32, old slots 30, 31,
		// 0, …, 29 become new slots 0 to 31, which is why head resets to 0.
		int capacity = positions.length * 2;
		long[] nextPositions = new long[capacity];
		int[] nextDepths = new int[capacity];
		double[] nextX = new double[capacity];
		double[] nextY = new double[capacity];
		double[] nextZ = new double[capacity];
		for (int n = 0; n < size; n++) {
			int i = (head + n) % positions.length;
			nextPositions[n] = positions[i];
			nextDepths[n] = depths[i];
			nextX[n] = vx[i];
			nextY[n] = vy[i];
			nextZ[n] = vz[i];
		}
		positions = nextPositions;
		depths = nextDepths;
		vx = nextX;
		vy = nextY;
		vz = nextZ;
		head = 0;
	}

	private void drain() {
		// Only entries present when the drain starts are processed; entries added during it,
		// including re-queued unreadable positions, wait for the next tick.
		int count = size;
		for (int n = 0; n < count; n++) {
			int i = head;
			long position = positions[i];
			int depth = depths[i];
			double x = vx[i];
			double y = vy[i];
			double z = vz[i];
			head = (head + 1) % positions.length;
			size--;
			collapse(BlockPos.of(position), depth, x, y, z);
		}
	}

	private void collapse(BlockPos position, int depth, double x, double y, double z) {
		BlockState state = PWRDebrisRay.state(level, position);
		BlockState below = PWRDebrisRay.state(level, position.below());
		if (state == null || below == null) {
			add(position, depth, x, y, z);
			return;
		}
		// A solid block underneath supports this one, and air means the column has ended, so
		// either case stops here.
		if (below.isSolid() || state.isAir())
			return;
		boolean falling = false;
		// A block becomes a falling entity only if it is solid, not replaceable, rendered as a
		// model, has a full-cube outline, and is within five levels of the impact. Any other block
		// is simply removed.
		if (depth < 5 && state.isSolid() && !state.canBeReplaced() && state.getRenderShape() == RenderShape.MODEL) {
			VoxelShape shape = PWRDebrisRay.outline(level, position, state);
			if (shape == null) {
				add(position, depth, x, y, z);
				return;
			}
			falling = Block.isShapeFullBlock(shape);
		}
		FallingBlockEntity entity = null;
		if (falling) {
			entity = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
			entity.blockState = state.hasProperty(BlockStateProperties.WATERLOGGED) ?
				state.setValue(BlockStateProperties.WATERLOGGED, false) : state;
			entity.blocksBuilding = true;
			entity.setPos(position.getX() + 0.5, position.getY(), position.getZ() + 0.5);
			entity.setDeltaMovement(x, y, z);
			entity.xo = entity.getX();
			entity.yo = entity.getY();
			entity.zo = entity.getZ();
			entity.setStartPos(position);
			entity.time = 1;
		}
		level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		// The block has already been replaced with air at this point, so a refused entity throws
		// instead of silently losing the block.
		if (entity != null && !level.addFreshEntity(entity))
			throw new IllegalStateException("Could not admit collapsed PWR block at " + position);
		// The next block up continues the column with zero velocity; only the first collapsed
		// block carries the impact velocity.
		add(position.above(), depth + 1, 0, 0, 0);
	}

	int pending() {
		return size;
	}
}
