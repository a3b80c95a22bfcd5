// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorFrame, written from the addon's callers.
package com.hbm.client.render;

public class DoorFrame {
    public static class Part {
    }
}
