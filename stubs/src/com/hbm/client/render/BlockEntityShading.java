// Stand-in for the host mod (com.hbm): com.hbm.client.render.BlockEntityShading, written from the addon's callers.
package com.hbm.client.render;

import java.util.HashSet;
import java.util.Set;

/** Mods whose block entity renderers use the host's shading. */
public final class BlockEntityShading {
    private static final Set<String> CLAIMED = new HashSet<>();

    private BlockEntityShading() {
    }

    public static void claim(String modId) {
        CLAIMED.add(modId);
    }
}
