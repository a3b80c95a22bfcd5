// Stand-in for the host mod (com.hbm): com.hbm.client.render.RBMKControlRodRenderer, written from the addon's callers.
package com.hbm.client.render;

public class RBMKControlRodRenderer {
    public static class State {
    }
}
