/*
 * Lets a world-facing object hand out its own energy handler for a position, block state, optional
 * side and capability role, or null.
 */
package com.cytavo.capability;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.capability.NtmCapabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A world-facing native energy endpoint.
 */
public interface NativeEnergyEndpoint {
	@Nullable EnergyHandler nativeEnergyHandler(BlockPos pos, BlockState state, @Nullable Direction side, NtmCapabilities.CapRole role);
}
