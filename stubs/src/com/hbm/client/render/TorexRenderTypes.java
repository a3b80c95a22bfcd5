// Stand-in for the host mod (com.hbm): com.hbm.client.render.TorexRenderTypes, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class TorexRenderTypes {
    /** The additive flash. */
    public static final RenderType FLASH = null;

    private TorexRenderTypes() {
    }
}
