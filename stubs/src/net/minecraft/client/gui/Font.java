// Stand-in for Minecraft: net.minecraft.client.gui.Font, written from the addon's callers.
package net.minecraft.client.gui;

public class Font {
    public static class DisplayMode {
    }
    public static class GlyphVisitor {
    }
}
