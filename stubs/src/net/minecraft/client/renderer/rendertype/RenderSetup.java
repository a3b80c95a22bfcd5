// Stand-in for Minecraft: net.minecraft.client.renderer.rendertype.RenderSetup, written from the addon's callers.
package net.minecraft.client.renderer.rendertype;

public class RenderSetup {
    public static class OutlineProperty {
    }
    public static class TextureBinding {
    }
}
