// Stand-in for Minecraft: net.minecraft.client.gui.Gui, written from the addon's callers.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    /** The open screen, or null when none is open. */
    public Screen screen() {
        return screen;
    }

    /**
     * Opens the screen (null closes the open one): the previous screen is removed, then the new one
     * gets the client, its font and the window's GUI-scaled size, and builds itself in its init.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null)
            this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            Window window = Minecraft.getInstance().getWindow();
            screen.init(Minecraft.getInstance(), window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
