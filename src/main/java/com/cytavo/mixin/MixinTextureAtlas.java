/*
 * Lets PWR repeat requests follow the atlas animation cycle. A request registers by being bound to
 * its sprite's animation state; each uploadAnimationFrames call then has it capture before the
 * upload and act on the atlas after it. When texture data is cleared, every request is released
 * and the list is dropped, so requests have to be registered again afterwards.
 */
package com.cytavo.mixin;

import com.cytavo.client.render.PWRRepeatAtlas;
import com.cytavo.client.render.PWRSpriteRepeats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TextureAtlas.class)
public abstract class MixinTextureAtlas implements PWRRepeatAtlas {
	@Shadow private List<TextureAtlasSprite> sprites;
	@Shadow private List<SpriteContents.AnimationState> animatedTexturesStates;
	@Unique private @Nullable List<PWRSpriteRepeats.Request> cytavo$repeatFrames;

	@Override public void cytavo$watchRepeatFrame(TextureAtlasSprite sprite, PWRSpriteRepeats.Request request) {
		// Animation states line up with animated sprites in order, so a sprite's rank among
		// animated sprites picks its state: in [static, animA, static, animB], animB is rank 1.
		int animatedOrdinal = 0;
		SpriteContents.AnimationState state = null;
		for (TextureAtlasSprite candidate : sprites) {
			if (!candidate.isAnimated()) continue;
			if (candidate == sprite) state = animatedTexturesStates.get(animatedOrdinal);
			++animatedOrdinal;
		}
		// The scan counts every animated sprite; a count that differs from the states list means
		// the mapping cannot be relied on, and a sprite not found or not animated leaves state
		// null, so both throw before anything is bound.
		if (animatedOrdinal != animatedTexturesStates.size() || state == null)
			throw new IllegalStateException("PWR repeat sprite has no corresponding actual atlas animation state: " + sprite.contents().name());
		request.bind(state);
		if (cytavo$repeatFrames == null) cytavo$repeatFrames = new ArrayList<>();
		cytavo$repeatFrames.add(request);
	}
	@Inject(method = "uploadAnimationFrames", at = @At("HEAD"))
	private void cytavo$beforeFrameUpload(CallbackInfo ci) {
		// Runs before vanilla uploads the frames.
		if (cytavo$repeatFrames != null) for (PWRSpriteRepeats.Request request : cytavo$repeatFrames) request.captureDraw();
	}
	@Inject(method = "uploadAnimationFrames", at = @At("RETURN"))
	private void cytavo$afterFrameUpload(CallbackInfo ci) {
		// At RETURN, so each request sees the frames already uploaded.
		if (cytavo$repeatFrames != null) for (PWRSpriteRepeats.Request request : cytavo$repeatFrames)
			request.afterUpload((TextureAtlas) (Object) this);
	}
	@Inject(method = "clearTextureData", at = @At("HEAD"))
	private void cytavo$releaseRepeatFrames(CallbackInfo ci) {
		if (cytavo$repeatFrames != null) {
			for (PWRSpriteRepeats.Request request : cytavo$repeatFrames) request.release();
			// Nulling the list makes later uploads skip the loops until new requests register.
			cytavo$repeatFrames = null;
		}
	}
}
