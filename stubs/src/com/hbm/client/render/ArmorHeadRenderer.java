// Stand-in for the host mod (com.hbm): com.hbm.client.render.ArmorHeadRenderer, written from the addon's callers.
package com.hbm.client.render;

public class ArmorHeadRenderer {
    public static class Mask {
    }
    public static class WholeMeshMask {
    }
}
