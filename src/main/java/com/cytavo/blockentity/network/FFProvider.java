package com.cytavo.blockentity.network;

import com.cytavo.inventory.fluid.TaggedFluidTank;

import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** FF connector that hands out its tank for the given fluid, or null if it has none. */
public interface FFProvider extends FFConnector {
	/**
	 * May be asked for any fluid. Returning null declines it.
	 */
	@Nullable TaggedFluidTank sending(Fluid fluid);
}
