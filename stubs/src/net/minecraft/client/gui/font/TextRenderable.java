// Stand-in for Minecraft: net.minecraft.client.gui.font.TextRenderable, written from the addon's callers.
package net.minecraft.client.gui.font;

public class TextRenderable {
}
