// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureManager, written from the addon's callers.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureManager {
    public AbstractTexture getTexture(Identifier location) {
        // Null here; Minecraft loads and registers missing textures.
        return null;
    }

    public void register(Identifier location, AbstractTexture texture) {
    }

    public void release(Identifier location) {
    }
}
