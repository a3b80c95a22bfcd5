/*
 * Holds only a horizontal facing and an empty collision shape. Placement sets the facing, and
 * rotation and mirroring keep it horizontal and pointing the same way relative to the structure.
 */
package com.cytavo.blocks.machine.elevator;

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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/// A counterweight shaft segment. FACING points into the elevator column: the pulley hangs above
/// the block one step along it, and a cabin beside a shaft is guided onto the pulley column. The
/// counterweight runs inside the shaft, so the shaft has no collision.
public final class ElevatorShaftBlock extends Block {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	public ElevatorShaftBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// North is used whenever a state is built without a placement context.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/// Faces the placer, who stands in the column.
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The opposite of the look direction points back toward the placer; for example, a placer
		// looking east gives FACING west.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Only collision is removed. getShape is not overridden, so the outline stays a full cube
		// and the block can still be targeted and broken.
		return Shapes.empty();
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror is turned into the matching rotation for this facing, so the facing stays
		// horizontal.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
