// Stand-in for the host mod (com.hbm): com.hbm.api.tile.HeatHandler, written from the addon's callers.
package com.hbm.api.tile;

/** A heat source other machines draw from. */
public interface HeatHandler {
    int getHeatStored();

    /** Removes up to {@code heat}. */
    default void drainHeat(int heat) {
    }
}
