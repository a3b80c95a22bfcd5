// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidForwarder, written from the addon's callers.
package com.hbm.api.fluidmk2;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** A pump: it takes from the network behind it and pushes out of its output face. */
public interface FluidForwarder extends FluidHandler {
    BlockPos getBlockPos();

    /** The face it pushes out of. */
    Direction output();

    /** The endpoint it pushes the fluid straight into, if one sits at its output. */
    @Nullable FluidHandler directOutput(Fluid fluid);
}
