/*
 * getShape gives the outline and hit box, and the collision shape is empty so entities pass
 * through. canSurvive asks for a sturdy top face below. updateShape turns the block to air when
 * the block below changes and that check fails.
 */
package com.cytavo.blocks.generic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A single contaminated snow layer, two pixels thick, lying on a sturdy top face. Like one snow
 * layer it has no collision, and it breaks when its support goes.
 */
public final class CursedWasteLayerBlock extends CursedWasteBlock {
	/**
	 * Two of sixteen pixels, an eighth of a block high.
	 */
	private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 2, 16);

	public CursedWasteLayerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.empty();
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos below = pos.below();
		// Only the face directly below counts; side neighbours do not hold the layer up.
		return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
	}

	/**
	 * A failed check returns air and removes the layer; changes from other directions fall through
	 * to the base update.
	 */
	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
			Direction direction, BlockPos neighborPos, BlockState neighbor, RandomSource random) {
		// Only the support below can break the layer.
		return direction == Direction.DOWN && !state.canSurvive(level, pos)
				? Blocks.AIR.defaultBlockState()
				: super.updateShape(state, level, ticks, pos, direction, neighborPos, neighbor, random);
	}
}
