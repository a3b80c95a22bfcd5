/*
 * A six-way directional port whose block entity handles the power. This block sets the facing and
 * declares that power leaves only through the side the entity reports as its direction.
 */
package com.cytavo.blocks.machine.turbine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.turbine.TurbinePowerPortBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/// The turbine's power port: it sits against the turbine behind it and hands the core's power out
/// the FACING side.
public final class TurbinePowerPortBlock extends Block implements TickingEntityBlock, CapabilityBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

	public TurbinePowerPortBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// North is used whenever a state is built without a placement context.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/// The clicked block, the turbine, ends up behind the port.
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// getClickedFace points from the clicked block toward the port. For example, clicking the
		// turbine's east face gives EAST, which puts the turbine to the west, behind the port.
		return defaultBlockState().setValue(FACING, context.getClickedFace());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TurbinePowerPortBlockEntity(pos, state);
	}

	/// Power, also as FE, leaves through the facing side only.
	@Override
	public MachineCaps caps() {
		// The side lambda runs for each query against the port entity at that position and
		// compares the side asked for with port.direction().
		return MachineCaps.of(CursedBlockEntities.MODULAR_TURBINE_PORT).powerOut().fe()
			.faces(TurbinePowerPortBlockEntity.class, (port, side) -> side == port.direction());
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
