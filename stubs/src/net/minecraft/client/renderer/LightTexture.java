// Stand-in for Minecraft: net.minecraft.client.renderer.LightTexture, written from the addon's callers.
package net.minecraft.client.renderer;

public class LightTexture {
}
