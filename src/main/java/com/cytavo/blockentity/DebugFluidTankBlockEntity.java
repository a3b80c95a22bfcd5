/*
 * Sets the shared debug tank to insert-only with a capacity of 64,000; all tank work goes through
 * the base class's store.
 */
package com.cytavo.blockentity;

import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tagged-fluid sink for testing: takes any fluid from every side into one tank and keeps it. It
 * cannot be drained.
 */
public final class DebugFluidTankBlockEntity extends DebugFluidBlockEntity {
	public static final int CAPACITY = 64_000;

	public DebugFluidTankBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.TEST_FF_TANK.get(), pos, state, CAPACITY, true, false);
	}

	@Override
	public void tickServer() {
		// Only the tracking call is needed here, since the tank changes only through the store.
		networkPackNTTracking();
	}
}
