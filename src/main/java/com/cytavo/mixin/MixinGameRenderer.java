/*
 * Adds post-processing passes at the end of each GameRenderer.render call and releases their
 * resources when the renderer closes or is resized.
 */
package com.cytavo.mixin;

import com.cytavo.client.render.DfcPostEffects;
import com.cytavo.client.render.DfcTextureGlitch;
import com.cytavo.client.render.DigammaPostEffects;
import com.cytavo.client.render.TomPostEffects;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.GameRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class MixinGameRenderer {

	@Shadow @Final private RenderTarget mainRenderTarget;
	@Shadow @Final private GameRenderState gameRenderState;

	@Inject(method = "render", at = @At("TAIL"))
	private void cytavo$post(CallbackInfo callback) {
		// The passes draw onto the main render target in this fixed order: Tom dust, digamma
		// overlays using the level's partial ticks, Tom desaturation, digamma dose, then DFC. Each
		// later pass works on the output of the earlier ones.
		TomPostEffects.renderDust(mainRenderTarget);
		DigammaPostEffects.renderOverlays(mainRenderTarget, gameRenderState.levelRenderState.worldPartialTicks);
		TomPostEffects.renderDesaturation(mainRenderTarget);
		DigammaPostEffects.renderDose(mainRenderTarget);
		DfcPostEffects.render(mainRenderTarget);
	}

	@Inject(method = "close", at = @At("HEAD"))
	private void cytavo$close(CallbackInfo callback) {
		TomPostEffects.close();
		DigammaPostEffects.close();
		DfcPostEffects.close();
	}

	/**
	 * A resize runs the same three close calls as close, at HEAD, before vanilla resizes.
	 */
	@Inject(method = "resize", at = @At("HEAD"))
	private void cytavo$resize(int width, int height, CallbackInfo callback) {
		TomPostEffects.close();
		DigammaPostEffects.close();
		DfcPostEffects.close();
	}

	/**
	 * DfcTextureGlitch is released by its own injectors at the same close and resize heads.
	 */
	@Inject(method = "close", at = @At("HEAD"))
	private void cytavo$closeTextureGlitch(CallbackInfo callback) {
		DfcTextureGlitch.close();
	}

	@Inject(method = "resize", at = @At("HEAD"))
	private void cytavo$resizeTextureGlitch(int width, int height, CallbackInfo callback) {
		DfcTextureGlitch.close();
	}
}
