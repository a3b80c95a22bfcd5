// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorGenericRenderer, written from the addon's callers.
package com.hbm.client.render;

public class DoorGenericRenderer {
    public static class State {
    }
}
