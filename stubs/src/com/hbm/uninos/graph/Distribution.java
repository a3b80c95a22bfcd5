// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.Distribution, written from the addon's callers.
package com.hbm.uninos.graph;

public class Distribution {
    public static class Apply {
    }
    public static class Bucket {
    }
    public static class IdentitySet {
    }
    public static class Settlement {
    }
    public static class Total {
    }
}
