package com.cytavo.client.render;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * The cytavo$ prefix keeps this method's name apart from other members of an implementing class.
 */
public interface PWRRepeatAtlas {
	void cytavo$watchRepeatFrame(TextureAtlasSprite sprite, PWRSpriteRepeats.Request request);
}
