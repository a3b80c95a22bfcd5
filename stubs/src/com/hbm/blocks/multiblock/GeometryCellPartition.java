// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.GeometryCellPartition, written from the addon's callers.
package com.hbm.blocks.multiblock;

/** How a geometry cell's shape behaves: fixed, a door that opens, or a door that seals when shut. */
public enum GeometryCellPartition {
    STATIC,
    DOOR,
    DOOR_SEALED
}
