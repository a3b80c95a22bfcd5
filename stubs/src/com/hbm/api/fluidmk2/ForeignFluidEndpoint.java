// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.ForeignFluidEndpoint, written from the addon's callers.
package com.hbm.api.fluidmk2;

/** A fluid endpoint of another mod's storage, seen through the loader's transfer API. */
public interface ForeignFluidEndpoint extends FluidHandler {
}
