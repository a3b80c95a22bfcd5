// Stand-in for Minecraft: net.minecraft.client.renderer.texture.atlas.SpriteSource, written from the addon's callers.
package net.minecraft.client.renderer.texture.atlas;

public interface SpriteSource {
}
