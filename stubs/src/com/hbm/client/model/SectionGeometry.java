// Stand-in for the host mod (com.hbm): com.hbm.client.model.SectionGeometry, written from the addon's callers.
package com.hbm.client.model;

import net.fabricmc.fabric.api.client.renderer.v1.sprite.SpriteFinder;

/** Section geometry helpers. */
public final class SectionGeometry {
    private SectionGeometry() {
    }

    /** Finds block atlas sprites by UV. */
    public static SpriteFinder blockSprites() {
        // Null here, where the host returns a sprite finder over the block atlas.
        return null;
    }
}
