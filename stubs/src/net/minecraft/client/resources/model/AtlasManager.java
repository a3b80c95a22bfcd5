// Stand-in for Minecraft: net.minecraft.client.resources.model.AtlasManager, written from the addon's callers.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;

public class AtlasManager {
    public TextureAtlasSprite get(SpriteId sprite) {
        // Always null in this stub; Minecraft returns the sprite from the named atlas.
        return null;
    }
}
