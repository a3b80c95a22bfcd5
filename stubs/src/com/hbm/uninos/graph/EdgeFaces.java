// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.EdgeFaces, written from the addon's callers.
package com.hbm.uninos.graph;

/**
 * A node's contact faces (index = Direction ordinal): which were probed, which have an endpoint,
 * and what the probe cached for each.
 */
public final class EdgeFaces {
    public final Object[] attachments = new Object[6];
    public int activeMask;
    public int probedMask;
}
