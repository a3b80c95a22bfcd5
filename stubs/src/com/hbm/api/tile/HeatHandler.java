// Stand-in for the host mod (com.hbm): com.hbm.api.tile.HeatHandler, written from the addon's callers.
package com.hbm.api.tile;

/** A heat source other machines draw from. */
public interface HeatHandler {
    int getHeatStored();

    /** Sets the stored heat (a source that keeps its heat elsewhere overrides drainHeat instead). */
    default void setHeatStored(int heat) {
    }

    /** Removes up to {@code heat}: the store drops by that much, not below 0. */
    default void drainHeat(int heat) {
        setHeatStored(Math.max(0, getHeatStored() - heat));
    }
}
