// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockLayout, written from the addon's callers.
package com.hbm.blocks.multiblock;

/** A multiblock's layout as read from its layout file. */
public final class MultiblockLayout {
    private MultiblockLayout() {
    }

    /** The cell shapes of a layout: whether cells carry their own shapes, and those per cell offset. */
    public record CellGeometry(boolean shaped, long[] offsets, int[] shapes) {
    }
}
