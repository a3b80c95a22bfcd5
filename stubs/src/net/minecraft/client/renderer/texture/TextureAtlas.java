// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureAtlas, written from the addon's callers.
package net.minecraft.client.renderer.texture;

import com.cytavo.client.render.PWRRepeatAtlas;
import com.cytavo.client.render.PWRSpriteRepeats;
import java.util.List;
import net.minecraft.resources.Identifier;

/**
 * Declares what MixinTextureAtlas shadows and hooks (sprites, animatedTexturesStates,
 * uploadAnimationFrames, clearTextureData) and implements the addon's duck PWRRepeatAtlas (the
 * mixin supplies the body on a client).
 */
public class TextureAtlas extends AbstractTexture implements PWRRepeatAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private List<TextureAtlasSprite> sprites = List.of();
    private List<SpriteContents.AnimationState> animatedTexturesStates = List.of();

    public TextureAtlasSprite getSprite(Identifier name) {
        // Null here; Minecraft falls back to its missing-texture sprite.
        return null;
    }

    public void uploadAnimationFrames() {
    }

    public void clearTextureData() {
    }

    @Override
    public void cytavo$watchRepeatFrame(TextureAtlasSprite sprite, PWRSpriteRepeats.Request request) {
        throw new UnsupportedOperationException();
    }
}
