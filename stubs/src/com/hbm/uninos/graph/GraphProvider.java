// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.GraphProvider, written from the addon's callers.
package com.hbm.uninos.graph;

public interface GraphProvider<T> {
}
