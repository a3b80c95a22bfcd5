// Stand-in for the host mod (com.hbm): com.hbm.client.render.BeamRenderTypes, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * The ADDITIVE field is null in this stub, where the host holds a usable additive render type.
 */
public final class BeamRenderTypes {
    /** Additive, untextured beam quads. */
    public static final RenderType ADDITIVE = null;

    private BeamRenderTypes() {
    }
}
