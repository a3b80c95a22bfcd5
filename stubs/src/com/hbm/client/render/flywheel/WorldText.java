// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.WorldText, written from the addon's callers.
package com.hbm.client.render.flywheel;

public class WorldText {
    public static class Posing {
    }
    public static class Style {
    }
}
