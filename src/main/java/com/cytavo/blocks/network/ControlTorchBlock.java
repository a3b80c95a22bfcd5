/*
 * A torch-shaped block whose LIT flag is the only thing redstone reads; the ticking
 * ControlTorchBlockEntity is created for each torch. getSignal gives weak power, and
 * getDirectSignal reuses it for the single face that gets strong power.
 */
package com.cytavo.blocks.network;

import com.hbm.blocks.TickingEntityBlock;
import com.cytavo.blockentity.network.ControlTorchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A standing torch switched by control events instead of by power. While LIT it gives redstone
 * like a redstone torch: 15 to every side but the one it stands on, and strong power to the block
 * above.
 */
public final class ControlTorchBlock extends Block implements TickingEntityBlock {
	public static final BooleanProperty LIT = BlockStateProperties.LIT;
	/**
	 * Box coordinates are in sixteenths, so this is a 4 by 4 post, 10 high, centred on the block:
	 * 6 to 10 is the middle quarter.
	 */
	private static final VoxelShape SHAPE = Block.box(6, 0, 6, 10, 10, 10);

	public ControlTorchBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Placed torches start unlit until an event lights them.
		registerDefaultState(stateDefinition.any().setValue(LIT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(LIT);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ControlTorchBlockEntity(pos, state);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Used for the outline and, since getCollisionShape is not overridden, for collision as
		// well.
		return SHAPE;
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	/**
	 * The direction is seen from the neighbour, so UP is the block the torch stands on, which gets
	 * no signal.
	 */
	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		return state.getValue(LIT) && direction != Direction.UP ? 15 : 0;
	}

	@Override
	protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// DOWN means the asking neighbour sits above the torch. Through getSignal it gets 15 when
		// lit, while every other side gets 0 strong power; for example, lit and asked from NORTH
		// gives 0.
		return direction == Direction.DOWN ? getSignal(state, level, pos, direction) : 0;
	}
}
