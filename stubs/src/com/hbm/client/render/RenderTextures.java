// Stand-in for the host mod (com.hbm): com.hbm.client.render.RenderTextures, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.resources.Identifier;

public final class RenderTextures {
    /** A plain white texture. */
    public static final Identifier WHITE = Identifier.fromNamespaceAndPath("hbm", "textures/misc/white.png");

    private RenderTextures() {
    }
}
