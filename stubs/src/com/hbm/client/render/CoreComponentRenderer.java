// Stand-in for the host mod (com.hbm): com.hbm.client.render.CoreComponentRenderer, written from the addon's callers.
package com.hbm.client.render;

public class CoreComponentRenderer {
    public static class State {
    }
}
