// Stand-in for the host mod (com.hbm): com.hbm.client.render.FlatCutout, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Unshaded cutout render types. */
public final class FlatCutout {
    private FlatCutout() {
    }

    public static RenderType culled(Identifier texture) {
        return null;
    }
}
