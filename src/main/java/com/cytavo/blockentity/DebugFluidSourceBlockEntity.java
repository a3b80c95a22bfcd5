/*
 * Fixes the shared debug tank as extract-only, with a capacity of 16,000, and refills it on every
 * server tick.
 */
package com.cytavo.blockentity;

import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.inventory.fluid.TaggedFluidStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Endless tagged-fluid source for testing: its tank is topped up with water every server tick and
 * can only be drained, from every side.
 */
public final class DebugFluidSourceBlockEntity extends DebugFluidBlockEntity {
	public static final int CAPACITY = 16_000;

	public DebugFluidSourceBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.TEST_FF_SOURCE.get(), pos, state, CAPACITY, false, true);
	}

	@Override
	public void tickServer() {
		// Refilled to the brim with plain water whatever was drained since the last tick.
		TaggedFluidStack full = new TaggedFluidStack(Fluids.WATER, CAPACITY);
		// The replace runs only when the contents differ from a full tank of water, so a source
		// that was not drained changes nothing.
		if (!tank.contents().equals(full)) tank.replace(full);
		// This runs on every tick, whether or not the tank was refilled.
		networkPackNTTracking();
	}
}
