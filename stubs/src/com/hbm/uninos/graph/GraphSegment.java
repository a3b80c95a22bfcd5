// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.GraphSegment, written from the addon's callers.
package com.hbm.uninos.graph;

import it.unimi.dsi.fastutil.longs.LongArrayList;

/** A straight run of cells of one network that carries one datum. */
public final class GraphSegment<D> {
    public final D data;
    private final LongArrayList cells = new LongArrayList();

    GraphSegment(D data) {
        this.data = data;
    }

    public int cellCount() {
        return cells.size();
    }

    public long cellAt(int index) {
        return cells.getLong(index);
    }
}
