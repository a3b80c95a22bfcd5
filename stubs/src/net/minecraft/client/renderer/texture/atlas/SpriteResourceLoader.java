// Stand-in for Minecraft: net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader, written from the addon's callers.
package net.minecraft.client.renderer.texture.atlas;

/** The loader handed to SpriteSource.Output suppliers. */
public interface SpriteResourceLoader {
}
