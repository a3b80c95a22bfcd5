/*
 * Adds a horizontal FACING and a menu to a PWR component block. Reactor membership comes from
 * PWRComponentBlock, which this class tells that the terminal receives fluid and which flag bits
 * it carries. The menu work is done by the block entity: use passes the player and a page index to
 * PWRTerminalBlockEntity.open.
 */
package com.cytavo.blocks.machine.pwr;

import com.cytavo.blockentity.machine.pwr.PWRTerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The LWR terminal and the reactor hatches: a loop fluid port of the reactor that opens the
 * reactor menu when used. The menu's map is laid out as seen from the front, the FACING side.
 */
public final class PWRTerminalBlock extends PWRComponentBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	public PWRTerminalBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// North is used whenever a state is built without a placement context.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/** The front faces the placer. */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The opposite of the look direction points back at the placer; for example, a placer
		// looking south gives FACING north.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new PWRTerminalBlockEntity(pos, state);
	}

	/** Like the fluid port, the terminal takes coolant into the loop. */
	@Override
	protected boolean receivesFluids() {
		return true;
	}

	@Override
	public int pwrTopologyFlags(BlockState state) {
		// The same active candidate flags as the port and the peripherals.
		return 0x40 | 0x80;
	}

	@Override
	public int pwrNeutronFlags(BlockState state) {
		return 0x10;
	}

	/**
	 * Opens the first page of the reactor menu on the server; the terminal reports the status
	 * instead when there is nothing to show.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only the server opens the menu. A position without a terminal entity still returns
		// SUCCESS, so the click counts as handled.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PWRTerminalBlockEntity terminal)
			terminal.open(player, 0);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror becomes the rotation it amounts to for this facing and reuses rotate.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
