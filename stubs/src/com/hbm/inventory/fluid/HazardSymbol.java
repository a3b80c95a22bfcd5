// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.HazardSymbol, written from the addon's callers.
package com.hbm.inventory.fluid;

/** The special-hazard symbol of a fluid's hazard diamond; cellX/cellY locate it in the symbol atlas. */
public enum HazardSymbol {
    NONE(0, 0);

    public final int cellX;
    public final int cellY;

    HazardSymbol(int cellX, int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }
}
