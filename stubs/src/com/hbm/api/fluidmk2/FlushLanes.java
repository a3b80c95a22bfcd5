// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FlushLanes, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/** The lanes a sender declares; lanes added without an endpoint belong to the sender itself. */
public final class FlushLanes {
    final List<FlushLane> lanes = new ArrayList<>();
    private final @Nullable FluidHandler owner;

    FlushLanes(@Nullable FluidHandler owner) {
        this.owner = owner;
    }

    public void add(FlushLane lane) {
        lanes.add(lane);
    }

    public void add(FluidTankNTM tank, FlushFaces faces) {
        lanes.add(new FlushLane(owner, tank, faces));
    }

    public void add(FluidHandler endpoint, FluidTankNTM tank, FlushFaces faces) {
        lanes.add(new FlushLane(endpoint, tank, faces));
    }
}
