// Stand-in for the host mod (com.hbm): com.hbm.client.render.BobbleRenderer, written from the addon's callers.
package com.hbm.client.render;

public class BobbleRenderer {
    public static class Body {
    }
    public static class Figure {
    }
}
