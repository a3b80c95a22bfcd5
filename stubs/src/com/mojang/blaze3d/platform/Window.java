// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.Window, written from the addon's callers.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScale() {
        return 1;
    }

    public int getGuiScaledWidth() {
        return 0;
    }

    public int getGuiScaledHeight() {
        return 0;
    }
}
