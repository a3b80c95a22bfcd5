// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidFlushSender, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

/** A block entity that pushes fluid out of its tanks into what touches its faces (see {@link FluidFlushOutputs}). */
public interface FluidFlushSender {
    FluidTankNTM[] NO_TANKS = new FluidTankNTM[0];

    /** Lists the lanes: which tank goes out through which endpoint and faces. */
    void declareFlush(FlushLanes lanes);

    FluidTankNTM[] getSendingTanks();
}
