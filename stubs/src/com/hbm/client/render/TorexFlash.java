// Stand-in for the host mod (com.hbm): com.hbm.client.render.TorexFlash, written from the addon's callers.
package com.hbm.client.render;

/** The mushroom cloud flash geometry. */
public final class TorexFlash {
    /** The cone corners, x and z per corner. */
    public static final float[] CORNERS = new float[0];

    private TorexFlash() {
    }
}
