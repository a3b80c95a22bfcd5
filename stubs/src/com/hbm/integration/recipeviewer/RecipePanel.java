// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.RecipePanel, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Drawing on a page panel. */
public final class RecipePanel {
    private RecipePanel() {
    }

    /** Blits the texture region (u, v) of size w x h at (x, y). */
    public static void region(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int u, int v, int w, int h) {
    }

    public static void leftAligned(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
    }

    public static void centred(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
    }

    /** Text ending at x. */
    public static void rightAligned(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
    }
}
