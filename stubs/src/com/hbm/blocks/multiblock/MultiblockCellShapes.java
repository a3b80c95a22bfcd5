// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockCellShapes, written from the addon's callers.
package com.hbm.blocks.multiblock;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The per-cell shape index of each multiblock whose cells carry their own shapes. */
public final class MultiblockCellShapes {
    private static final Map<MultiblockCoreBlock, Long2IntOpenHashMap> BY_BLOCK = new HashMap<>();
    private static final Set<MultiblockCoreBlock> SHAPED = new HashSet<>();

    private MultiblockCellShapes() {
    }

    /** Records the block's cell shapes from its layout. */
    static void install(MultiblockCoreBlock block, MultiblockLayout.CellGeometry cells) {
        if (!cells.shaped()) {
            SHAPED.remove(block);
            BY_BLOCK.remove(block);
            return;
        }
        SHAPED.add(block);
        Long2IntOpenHashMap shapes = new Long2IntOpenHashMap();
        for (int i = 0; i < cells.offsets().length && i < cells.shapes().length; i++) shapes.put(cells.offsets()[i], cells.shapes()[i]);
        BY_BLOCK.put(block, shapes);
    }

    /** The shape index of the cell at the offset (north-facing), 0 for an unshaped cell. */
    static int shapeAt(MultiblockCoreBlock block, long offset) {
        Long2IntOpenHashMap shapes = BY_BLOCK.get(block);
        return shapes == null ? 0 : shapes.get(offset);
    }
}
