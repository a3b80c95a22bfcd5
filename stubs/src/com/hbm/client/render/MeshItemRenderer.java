// Stand-in for the host mod (com.hbm): com.hbm.client.render.MeshItemRenderer, written from the addon's callers.
package com.hbm.client.render;

public class MeshItemRenderer {
    public static class Argument {
    }
    public static class Draw {
    }
    public interface Unbaked {
    }
}
