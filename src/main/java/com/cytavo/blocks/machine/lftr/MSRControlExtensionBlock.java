/*
 * Passive pillar block that lengthens an MSR control block along one axis and holds no block
 * entity of its own. Placement, neighbour updates and removal each walk along the axis to the
 * controller at the end of the run and ask it to rescan.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.lftr.MSRControlBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class MSRControlExtensionBlock extends RotatedPillarBlock {
	/**
	 * Each shape is a 12-by-12 cross-section, inset 2 pixels from each side, running the full
	 * block length along its own axis.
	 */
	private static final VoxelShape X = box(0,2,2,16,14,14);
	private static final VoxelShape Y = box(2,0,2,14,16,14);
	private static final VoxelShape Z = box(2,2,0,14,14,16);

	public MSRControlExtensionBlock(Properties properties) { super(properties); }

	@Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
		return switch (state.getValue(AXIS)) {
			case X -> X;
			case Y -> Y;
			case Z -> Z;
		};
	}

	// Walks along the pillar axis past connected extensions and tells the controller at the end to rescan.
	private void notifyController(BlockState state, Level level, BlockPos position) {
		// Only the two directions on the block's axis are walked. For example, with axis Y, this
		// block at y 10, extensions at y 11 and 12 and a controller at y 13, the upward walk
		// passes 11 and 12 and notifies the controller at 13. The downward walk starts at 9.
		for (Direction dir : Direction.VALUES) {
			if (dir.getAxis() == state.getValue(AXIS)) {
				BlockPos scan = position.relative(dir);
				while (true) {
					// The walk stops at the build limit, or at a position whose state comes back
					// null because it is not loaded.
					if (level.isOutsideBuildHeight(scan))
						break;
					BlockState scanned = ChunkUtil.blockStateIfLoaded(level, scan);
					if (scanned == null)
						break;
					// The run ends at the first block that is not an extension on the same axis,
					// so an extension turned another way ends it too. That block is notified only
					// if its entity is a controller.
					if (!scanned.is(this) || scanned.getValue(AXIS) != dir.getAxis()) {
						BlockEntity blockEntity = ChunkUtil.blockEntityIfLoaded(level, scan);
						if (blockEntity instanceof MSRControlBlockEntity controller)
							controller.geometryChanged();
						break;
					}
					scan = scan.relative(dir);
				}
			}
		}
	}

	@Override protected void onPlace(BlockState state, Level level, BlockPos position, BlockState oldState, boolean moved) {
		super.onPlace(state, level, position, oldState, moved);
		if (!level.isClientSide())
			notifyController(state, level, position);
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos position, Block fromBlock, @Nullable Orientation orientation, boolean isMoving) {
		super.neighborChanged(state, level, position, fromBlock, orientation, isMoving);
		if (!level.isClientSide())
			notifyController(state, level, position);
	}

	@Override protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos position, boolean moved) {
		super.affectNeighborsAfterRemoval(state, level, position, moved);
		// This hook receives a ServerLevel, so no client-side check is needed, and the removed
		// state still supplies the axis for the walk.
		notifyController(state, level, position);
	}
}
