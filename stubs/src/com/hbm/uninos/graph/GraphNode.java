// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.GraphNode, written from the addon's callers.
package com.hbm.uninos.graph;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** A cell of a node graph: its data, the faces it connects through, its network and its contacts. */
public final class GraphNode<D> {
    public final long posKey;
    public D data;
    public int openMask;
    public final boolean machineOwned;
    public @Nullable NodeNetwork<D> net;
    public final EdgeFaces ef = new EdgeFaces();

    GraphNode(long posKey, D data, int openMask, boolean machineOwned) {
        this.posKey = posKey;
        this.data = data;
        this.openMask = openMask;
        this.machineOwned = machineOwned;
    }

    public boolean isOpen(Direction side) {
        return (openMask & (1 << side.ordinal())) != 0;
    }
}
