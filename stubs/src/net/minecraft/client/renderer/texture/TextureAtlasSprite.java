// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureAtlasSprite, written from the addon's callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.Transparency;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;

    protected TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public SpriteContents contents() {
        return contents;
    }

    public boolean isAnimated() {
        return contents.isAnimated();
    }

    public Transparency transparency() {
        return Transparency.NONE;
    }

    /**
     * The UV getters return 0 here instead of the sprite's atlas coordinates.
     */
    public float getU0() {
        return 0.0F;
    }

    public float getV0() {
        return 0.0F;
    }

    public float getU(float offset) {
        return 0.0F;
    }

    public float getV(float offset) {
        return 0.0F;
    }

    /**
     * Passes consumer through; Minecraft wraps it to remap UVs.
     */
    public VertexConsumer wrap(VertexConsumer consumer) {
        return consumer;
    }
}
