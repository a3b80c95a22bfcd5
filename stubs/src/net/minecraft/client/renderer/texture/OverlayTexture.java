// Stand-in for Minecraft: net.minecraft.client.renderer.texture.OverlayTexture, written from the addon's callers.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 655360;
}
