// Stand-in for the host mod (com.hbm): com.hbm.render.util.ScreenOverlayRenderer, written from the addon's callers.
package com.hbm.render.util;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** HUD overlays. Mixin target (renderBadges). */
public final class ScreenOverlayRenderer {
    private ScreenOverlayRenderer() {
    }

    /** Draws the mode badges on the HUD. */
    public static void renderBadges(GuiGraphicsExtractor graphics) {
    }
}
