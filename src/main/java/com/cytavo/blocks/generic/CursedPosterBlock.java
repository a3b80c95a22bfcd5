/*
 * Placement sets FACING opposite the player's horizontal look, and getShape picks a one-pixel
 * sheet from SHAPES by that facing. rotate and mirror turn the facing with structure transforms.
 * LetterSignBlock builds on it and keeps the same placement and shapes.
 */
package com.cytavo.blocks.generic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A paper poster hung flat on the block behind it, facing the placer. The letter signs hang the
 * same way.
 */
public class CursedPosterBlock extends Block {
	/**
	 * Only horizontal values occur, so get2DDataValue stays in 0..3 and always indexes SHAPES.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * A one-pixel sheet against the back of the block, indexed by the 2D value of FACING (south,
	 * west, north, east).
	 */
	private static final VoxelShape[] SHAPES = {
			Block.box(0, 0, 0, 16, 16, 1),
			Block.box(15, 0, 0, 16, 16, 16),
			Block.box(0, 0, 15, 16, 16, 16),
			Block.box(0, 0, 0, 1, 16, 16),
	};

	public CursedPosterBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// North until placement chooses a facing.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// A player looking north places a poster facing south; index 0 then puts the sheet against
		// the north edge, z 0 to 1.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Facing west is index 1, a sheet at x 15 to 16 against the east edge.
		return SHAPES[state.getValue(FACING).get2DDataValue()];
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror is turned into the rotation it implies for the current facing, and that
		// rotation is applied through rotate.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
