// Stand-in for the host mod (com.hbm): com.hbm.client.model.QuadLighting, written from the addon's callers.
package com.hbm.client.model;

import net.minecraft.client.resources.model.geometry.BakedQuad;

/** Lighting data carried by baked quads. */
public final class QuadLighting {
    private QuadLighting() {
    }

    /** A copy of the material info with packed light and shading. */
    public static BakedQuad.MaterialInfo copy(BakedQuad.MaterialInfo info, int packedLight, boolean shade) {
        // Returns the same material info, with the packed light and shade flag dropped, not a copy
        // carrying them.
        return info;
    }

    /** The quad tag marking a quad lit from the cell at the offset. */
    public static int cell(int dx, int dy, int dz) {
        return 0;
    }

    /** The Fabric quad tag carrying the material info's lighting. */
    public static int fabricTag(BakedQuad.MaterialInfo info) {
        return 0;
    }
}
