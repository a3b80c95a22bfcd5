// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.Window, written from the addon's callers.
package com.mojang.blaze3d.platform;

/**
 * Fixed sizes and scale here, unlike Minecraft's live window.
 */
public class Window {
    public int getGuiScale() {
        return 1;
    }

    /** A 427 x 240 GUI-scaled window. */
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
