// Stand-in for Minecraft: net.minecraft.client.renderer.LightTexture, written from the addon's callers.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;
}
