package com.cytavo.inventory.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Fluid that describes how it looks while the camera is inside it.
 */
public interface CursedImmersionFluid {
	/**
	 * Height of the fluid at the given position; 0 when the state holds no fluid.
	 */
	default double immersionHeight(BlockState state, BlockGetter level, BlockPos pos) {
		FluidState fluid = state.getFluidState();
		// Reads the fluid carried by the block state. Solid states give 0 even when a fluid is
		// nearby.
		return fluid.isEmpty() ? 0.0D : fluid.getHeight(level, pos);
	}

	/** Fog colour shown while the camera is inside this fluid. */
	Vec3 immersionFogColor();

	/** Negative means keep the renderer's existing fog density. */
	default float immersionFogDensity() {
		// Any negative value keeps the existing density, not only -1.
		return -1.0F;
	}
}
