// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.PlainFluidProvider, written from the addon's callers.
package com.hbm.api.fluidmk2;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

/** A provider of fluids without components: the component-aware calls give plain fluids only. */
public interface PlainFluidProvider extends FluidHandler {
    boolean canProvideFluid(Fluid fluid);

    long getFluidAvailable(Fluid fluid, int pressure);

    void useUpFluid(Fluid fluid, int pressure, long amount);

    int providingPressureMask(Fluid fluid);

    default int providingPressureMask(Fluid fluid, DataComponentPatch components) {
        return components.isEmpty() && canProvideFluid(fluid) ? providingPressureMask(fluid) : 0;
    }

    default long getFluidAvailable(Fluid fluid, DataComponentPatch components, int pressure) {
        return components.isEmpty() ? getFluidAvailable(fluid, pressure) : 0L;
    }

    default void useUpFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
        if (components.isEmpty()) useUpFluid(fluid, pressure, amount);
    }
}
