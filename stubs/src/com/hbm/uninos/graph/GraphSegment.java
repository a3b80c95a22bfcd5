// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.GraphSegment, written from the addon's callers.
package com.hbm.uninos.graph;

public class GraphSegment<T> {
}
