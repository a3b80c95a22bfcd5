// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.PlainFluidReceiver, written from the addon's callers.
package com.hbm.api.fluidmk2;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

/** A receiver for fluids without components: the component-aware calls take plain fluids only. */
public interface PlainFluidReceiver extends FluidHandler {
    boolean canReceiveFluid(Fluid fluid);

    long getDemand(Fluid fluid, int pressure);

    long transferFluid(Fluid fluid, int pressure, long amount);

    int receivingPressureMask(Fluid fluid);

    default int receivingPressureMask(Fluid fluid, DataComponentPatch components) {
        return components.isEmpty() && canReceiveFluid(fluid) ? receivingPressureMask(fluid) : 0;
    }

    default long getDemand(Fluid fluid, DataComponentPatch components, int pressure) {
        return components.isEmpty() ? getDemand(fluid, pressure) : 0L;
    }

    default long transferFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
        return components.isEmpty() ? transferFluid(fluid, pressure, amount) : amount;
    }
}
