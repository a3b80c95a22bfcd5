/*
 * Stores a horizontal facing and an on/off flag in the block state. Player use toggles the flag on
 * the server, and redstone reads it back through getSignal. Because the toggle goes through
 * setBlock with UPDATE_ALL, neighbours are told to query the signal again and clients receive the
 * new state. Every placed box gets a block entity, but this class keeps nothing outside the block
 * state.
 */
package com.cytavo.blocks.machine;

import com.cytavo.blockentity.machine.BMPowerBoxBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A power box with a lever: using it throws the lever, and while it is on the box powers its
 * neighbours like a lever.
 */
public final class BMPowerBoxBlock extends Block implements EntityBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * Not a vanilla property, so its serialized name is_on is the key that blockstate files and
	 * saved states use.
	 */
	public static final BooleanProperty IS_ON = BooleanProperty.create("is_on");

	public BMPowerBoxBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// North and off are used whenever a state is built without a placement context.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(IS_ON, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, IS_ON);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BMPowerBoxBlockEntity(pos, state);
	}

	/**
	 * The box faces the placer.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// getHorizontalDirection is where the placer looks, and the opposite points back at them;
		// for example, a player looking north gets a box facing south.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	/**
	 * Throws the lever on the server; the block entity restarts the lever's swing on both sides
	 * when the state arrives.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// cycle flips IS_ON on each use. The client also returns SUCCESS so the hand swings at
		// once, but only the server writes the state.
		if (!level.isClientSide())
			level.setBlock(pos, state.cycle(IS_ON), Block.UPDATE_ALL);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// The same 15 goes to every side as weak power. getDirectSignal is not overridden, so no
		// neighbour gets strong power.
		return state.getValue(IS_ON) ? 15 : 0;
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror is turned into the rotation it amounts to for the current facing, and that
		// rotation is then applied through rotate above.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
