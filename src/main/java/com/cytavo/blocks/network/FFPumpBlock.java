/*
 * Fissile pump block. It creates an FFPumpBlockEntity and declares through caps() fluid input,
 * fluid output and self-provision. Fluid faces are limited to those FFUtilityBlock.nativeAxis
 * accepts for the pump's current state. Placement and each neighbour change run the same three
 * refreshes on the entity, in order: native neighbours, then the conductor behind, then the
 * conductor ahead.
 */
package com.cytavo.blocks.network;

import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.network.FFPumpBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/** The fissile pump. */
public final class FFPumpBlock extends FFUtilityBlock implements CapabilityBlock {
	/**
	 * Creates the fissile pump.
	 *
	 * @param properties inherited utility properties
	 */
	public FFPumpBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** {@inheritDoc} */
	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new FFPumpBlockEntity(position, state);
	}

	/** {@inheritDoc} */
	@Override
	public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.FF_PUMP).fluidIn().fluidOut().selfProvided()
				// Only faces on the pump's native axis accept transfers.
				.fluidFaces(FFPumpBlockEntity.class, (pump, face) ->
						FFUtilityBlock.nativeAxis(pump.getBlockState(), face.side()));
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston){
		super.neighborChanged(state,level,pos,neighborBlock,orientation,movedByPiston);
		BlockEntity hbm$be = level.getBlockEntity(pos);
		// The instanceof guard skips all three refreshes when the block entity is absent or of
		// another type.
		if(hbm$be instanceof FFPumpBlockEntity){
			((FFPumpBlockEntity) hbm$be).refreshNativeNeighbors();
			((FFPumpBlockEntity) hbm$be).refreshConductorBehind();
			((FFPumpBlockEntity) hbm$be).refreshConductorAhead();
		}
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston){
		super.onPlace(state,level,pos,oldState,movedByPiston);
		BlockEntity hbm$be = level.getBlockEntity(pos);
		// Same sequence as neighborChanged, so a freshly placed pump links to neighbours already
		// present without a further update.
		if(hbm$be instanceof FFPumpBlockEntity){
			((FFPumpBlockEntity) hbm$be).refreshNativeNeighbors();
			((FFPumpBlockEntity) hbm$be).refreshConductorBehind();
			((FFPumpBlockEntity) hbm$be).refreshConductorAhead();
		}
	}
}
