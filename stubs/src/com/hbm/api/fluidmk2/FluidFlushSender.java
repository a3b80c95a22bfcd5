// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidFlushSender, written from the addon's callers.
package com.hbm.api.fluidmk2;

public interface FluidFlushSender {
}
