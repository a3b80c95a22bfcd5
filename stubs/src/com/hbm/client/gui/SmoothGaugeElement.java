// Stand-in for the host mod (com.hbm): com.hbm.client.gui.SmoothGaugeElement, written from the addon's callers.
package com.hbm.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A round gauge with a needle. */
public final class SmoothGaugeElement {
    private SmoothGaugeElement() {
    }

    /** Draws the needle at progress (0..1) over the gauge at (x, y). */
    public static void draw(GuiGraphicsExtractor graphics, int x, int y, double progress, double length, double width,
            double tail, int color, int shadow) {
    }
}
