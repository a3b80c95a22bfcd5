// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FlushLane, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

import java.util.function.BooleanSupplier;

/** One tank pushed out through an endpoint's faces, optionally only while a condition holds. */
public final class FlushLane {
    final FluidHandler endpoint;
    final FluidTankNTM tank;
    final FlushFaces faces;
    BooleanSupplier condition = () -> true;

    public FlushLane(FluidHandler endpoint, FluidTankNTM tank, FlushFaces faces) {
        this.endpoint = endpoint;
        this.tank = tank;
        this.faces = faces;
    }

    public FlushLane onlyWhen(BooleanSupplier condition) {
        this.condition = condition;
        return this;
    }
}
