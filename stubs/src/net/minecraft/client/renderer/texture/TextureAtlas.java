// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureAtlas, written from the addon's callers.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
