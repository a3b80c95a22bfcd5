/*
 * Extends MSRBlock with a six-way FACING and its own block entity, and adds one item interaction:
 * a fluid identifier changes which coolant the plug's entity takes in. The block only reads the
 * chosen fluid and passes it to MSRPlugBlockEntity.inputType. Whether a fluid counts as coolant is
 * decided by the entity's static coolant check.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.cytavo.blockentity.machine.lftr.MSRPlugBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The salt-reactor plug: takes coolant from the FF network on its facing side and lets molten
 * salt out below. A fluid identifier naming an LFTR coolant sets the coolant it subscribes to.
 */
public final class MSRPlugBlock extends MSRBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

	public MSRPlugBlock(Properties properties) {
		super(properties);
		// Builds on the parent's default state rather than the bare state definition, so whatever
		// MSRBlock set as its default is kept.
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
	}

	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder) {
		builder.add(FACING);
	}

	@Override public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Like the control and ejector, the plug faces the player.
		return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
	}

	@Override protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirrors the direction itself, so UP and DOWN stay as they are and only horizontal
		// facings flip.
		return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
	}

	@Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new MSRPlugBlockEntity(position, state);
	}

	@Override protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos position,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// PASS lets any other held item do its normal use on the plug.
		if (!(held.getItem() instanceof FluidIdentifierItem)) return InteractionResult.PASS;
		// A stack without the identifier component reads as FluidIdentifierData.EMPTY, and a null
		// primary fluid is rejected by the next check.
		Fluid selected = held.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary();
		// Only a coolant other than the current filter is taken; anything else falls through to
		// the identifier's own use.
		if (selected == null || !MSRPlugBlockEntity.coolant(selected)
				|| !(level.getBlockEntity(position) instanceof MSRPlugBlockEntity plug) || plug.inputType() == selected)
			return InteractionResult.PASS;
		// Only the server sets the filter. The client returns SUCCESS for the same input, so both
		// sides agree the click was used.
		if (!level.isClientSide()) plug.inputType(selected);
		return InteractionResult.SUCCESS;
	}
}
