// Stand-in for Minecraft: net.minecraft.client.gui.render.TextureSetup, written from the addon's callers.
package net.minecraft.client.gui.render;

public class TextureSetup {
}
