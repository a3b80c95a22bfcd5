// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.NetCensus, written from the addon's callers.
package com.hbm.uninos.graph;

/** A network's count: its links (nodes), receivers, providers, and what moved last tick. */
public record NetCensus(int links, int receivers, int providers, long transfer) {
}
