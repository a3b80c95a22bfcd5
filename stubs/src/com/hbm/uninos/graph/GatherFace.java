// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.GatherFace, written from the addon's callers.
package com.hbm.uninos.graph;

import net.minecraft.core.Direction;

/** A face of a network where an endpoint sits: the endpoint's position and the side facing the network. */
public final class GatherFace<N, P, R> {
    public final long posKey;
    public final Direction side;

    public GatherFace(long posKey, Direction side) {
        this.posKey = posKey;
        this.side = side;
    }
}
