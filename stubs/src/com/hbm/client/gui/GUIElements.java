// Stand-in for the host mod (com.hbm): com.hbm.client.gui.GUIElements, written from the addon's callers.
package com.hbm.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Shared GUI drawing. */
public final class GUIElements {
    private GUIElements() {
    }

    /** A tooltip whose first line is a header. */
    public static void headedTooltip(GuiGraphicsExtractor graphics, Font font, List<Component> lines, int mouseX, int mouseY) {
    }
}
