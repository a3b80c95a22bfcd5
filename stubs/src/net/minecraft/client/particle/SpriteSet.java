// Stand-in for Minecraft: net.minecraft.client.particle.SpriteSet, written from the addon's callers.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite first();
}
