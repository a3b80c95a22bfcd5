// Stand-in for Minecraft: net.minecraft.client.gui.Gui, written from the addon's callers.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Screen screen() {
        return null;
    }

    public void setScreen(Screen screen) {
    }
}
