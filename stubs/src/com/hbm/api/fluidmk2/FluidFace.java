// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidFace, written from the addon's callers.
package com.hbm.api.fluidmk2;

import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** The context of a fluid capability lookup: the side asked from, and the fluid if known. */
public record FluidFace(@Nullable Direction side, @Nullable Fluid fluid) {
    public static FluidFace of(@Nullable Direction side, @Nullable Fluid fluid) {
        return new FluidFace(side, fluid);
    }
}
