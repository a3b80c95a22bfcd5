// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.PhysicalGraph, written from the addon's callers.
package com.hbm.uninos.graph;

public class PhysicalGraph {
    public static class Batch {
    }
}
