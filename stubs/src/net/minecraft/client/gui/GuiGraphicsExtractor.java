// Stand-in for Minecraft: net.minecraft.client.gui.GuiGraphicsExtractor, written from the addon's callers.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
