// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.EndpointDomain, written from the addon's callers.
package com.hbm.uninos.graph;

public class EndpointDomain {
    public static class Gatherer {
    }
}
