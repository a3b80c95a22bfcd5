// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.LevelNodeGraph, written from the addon's callers.
package com.hbm.uninos.graph;

public class LevelNodeGraph<T> {
    public static class FaceProbe {
    }
    public static class Kind {
    }
}
