/*
 * Fissile filter block. It creates an FFFilterBlockEntity and carries the configured filter
 * between item and block. Placement requires FFFilterItem.filter to return a non-null value from
 * the stack and stores it on the entity. Pick-block builds a stack from the entity's filter. On
 * placement and on every neighbour change, the entity refreshes its provider behind and then its
 * receiver ahead.
 */
package com.cytavo.blocks.network;

import com.cytavo.blockentity.network.FFFilterBlockEntity;
import com.cytavo.items.block.FFFilterItem;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/** The autonomous fissile species filter. */
public final class FFFilterBlock extends FFUtilityBlock {
	/**
	 * Creates the fissile species filter.
	 *
	 * @param properties inherited utility properties
	 */
	public FFFilterBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** {@inheritDoc} */
	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new FFFilterBlockEntity(position, state);
	}

	/** {@inheritDoc} */
	@Override
	public void setPlacedBy(
			Level level, BlockPos position, BlockState state,
			@Nullable LivingEntity player, ItemStack stack) {
		super.setPlacedBy(level, position, state, player, stack);
		((FFFilterBlockEntity) level.getBlockEntity(position)).filter(Objects.requireNonNull(
				FFFilterItem.filter(stack), "FF filter placed without a configured species"));
	}

	/** {@inheritDoc} */
	@Override
	protected ItemStack getCloneItemStack(
			LevelReader view, BlockPos position, BlockState state, boolean includeData) {
		// Casts without a check, so a missing or different block entity at the position fails
		// here.
		return FFFilterItem.stack(((FFFilterBlockEntity) view.getBlockEntity(position)).filter());
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston){
		super.neighborChanged(state,level,pos,neighborBlock,orientation,movedByPiston);
		BlockEntity hbm$be = level.getBlockEntity(pos);
        // The instanceof guard makes this hook do nothing when the block entity is absent or of
        // another type.
        if(hbm$be instanceof FFFilterBlockEntity){
            ((FFFilterBlockEntity) hbm$be).refreshProviderBehind();
            ((FFFilterBlockEntity) hbm$be).refreshReceiverAhead();
        }
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston){
		super.onPlace(state,level,pos,oldState,movedByPiston);
		BlockEntity hbm$be = level.getBlockEntity(pos);
        // Repeats the neighbour-change refresh so a newly placed filter links to existing
        // neighbours without waiting for a neighbour update.
        if(hbm$be instanceof FFFilterBlockEntity){
            ((FFFilterBlockEntity) hbm$be).refreshProviderBehind();
            ((FFFilterBlockEntity) hbm$be).refreshReceiverAhead();
        }
	}
}
