// Stand-in for the host mod (com.hbm): com.hbm.capability.port.CapabilityPortProvider, written from the addon's callers.
package com.hbm.capability.port;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** A machine that answers port queries per domain, cell and side. */
public interface CapabilityPortProvider {
    /** The port of the domain at the cell and side, or null when there is none. */
    default <D> @Nullable D portAccess(PortDomain<D> domain, BlockPos offset, Direction side) {
        return null;
    }
}
