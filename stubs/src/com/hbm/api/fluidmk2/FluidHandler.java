// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidHandler, written from the addon's callers.
package com.hbm.api.fluidmk2;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * An endpoint of the fluid networks. Fluids are offered and taken per fluid, its components and
 * a pressure level (0..5); the masks say at which pressure levels a fluid moves (bit n = level n).
 * The defaults are those of an endpoint that moves nothing.
 */
public interface FluidHandler {
    /** Bit n set: the endpoint offers the fluid at pressure n. */
    default int providingPressureMask(Fluid fluid, DataComponentPatch components) {
        return 0;
    }

    /** Bit n set: the endpoint takes the fluid at pressure n. */
    default int receivingPressureMask(Fluid fluid, DataComponentPatch components) {
        return 0;
    }

    default long getFluidAvailable(Fluid fluid, DataComponentPatch components, int pressure) {
        return 0L;
    }

    default void useUpFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
    }

    default long getDemand(Fluid fluid, DataComponentPatch components, int pressure) {
        return 0L;
    }

    /** Takes what fits of {@code amount}; returns what is left. */
    default long transferFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
        return amount;
    }

    /** The most the endpoint takes per tick. */
    default long getReceiverSpeed(Fluid fluid, int pressure) {
        return Long.MAX_VALUE;
    }

    /** The most the endpoint gives per tick. */
    default long getProviderSpeed(Fluid fluid, int pressure) {
        return Long.MAX_VALUE;
    }

    /** The pump this endpoint forwards through, if it is one's face. */
    default @Nullable FluidForwarder forwardingEndpoint() {
        return null;
    }
}
