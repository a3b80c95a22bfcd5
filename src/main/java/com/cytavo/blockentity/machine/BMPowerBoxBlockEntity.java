/*
 * Watches block state changes and stamps ticksPlaced whenever IS_ON differs between the old and
 * the new state. The value is kept only in memory.
 */
package com.cytavo.blockentity.machine;

import com.hbm.util.GameTime;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.BMPowerBoxBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps when the power box's lever last moved, for the lever animation. Nothing is saved: a loaded
 * box starts with its lever at rest.
 */
public final class BMPowerBoxBlockEntity extends BlockEntity {
	/**
	 * GameTime.now()/50 at the last IS_ON flip. 0 puts the animation long past its end, so the
	 * lever rests in place until the box is first switched.
	 */
	public double ticksPlaced;

	public BMPowerBoxBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.BM_POWER_BOX.get(), pos, state);
	}

	/**
	 * A flip of IS_ON restarts the lever's swing.
	 */
	@Override
	public void setBlockState(BlockState state) {
		// The old value has to be read before super replaces the state.
		boolean was = getBlockState().getValue(BMPowerBoxBlock.IS_ON);
		super.setBlockState(state);
		// Changes to any other property leave ticksPlaced untouched.
		if (was != state.getValue(BMPowerBoxBlock.IS_ON))
			ticksPlaced = GameTime.now() / 50d;
	}
}
