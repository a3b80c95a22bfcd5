// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.NetCensus, written from the addon's callers.
package com.hbm.uninos.graph;

public class NetCensus {
}
