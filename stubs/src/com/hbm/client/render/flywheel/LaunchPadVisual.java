// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.LaunchPadVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/** The launch pad visual with the loaded missile. Mixin target (textureFor). */
public final class LaunchPadVisual {
    private LaunchPadVisual() {
    }

    /** The missile texture for the item, or null when it has none. */
    private static @Nullable Identifier textureFor(Item item) {
        // This stub always gives null, so no item gets a missile texture here, though the doc
        // describes a per-item lookup.
        return null;
    }
}
