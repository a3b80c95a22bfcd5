/*
 * Splits vanilla rain rendering into separately textured draws. Once extractRenderState has filled
 * a WeatherRenderState, SellacityWeather.capture receives that state, and the run boundaries are
 * read back from it through SellacityWeatherState. At draw time the first renderWeather call
 * inside render is wrapped and replays those runs as consecutive slices of the same vertex range,
 * each with its own texture. A state with a run count of zero falls through to one unchanged draw.
 */
package com.cytavo.mixin;

import com.cytavo.client.SellacityWeatherState;
import com.cytavo.client.render.SellacityWeather;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Splits the native rain draw into runs that use either the ordinary or the Sellacity rain texture.
 */
@Mixin(WeatherEffectRenderer.class)
public abstract class MixinWeatherEffectRenderer {

	/**
	 * Captures the texture run boundaries for the columns extracted into this render state.
	 */
	@Inject(method = "extractRenderState", at = @At("RETURN"))
	private void cytavo$captureRainTextures(ClientLevel level, float deltaTicks, Vec3 cameraPosition, WeatherRenderState state, CallbackInfo ci) {
		// Runs at RETURN so the columns for this state are already extracted when capture sees it.
		SellacityWeather.capture(level, cameraPosition, state);
	}

	/**
	 * Only the first renderWeather call in render is wrapped (ordinal 0); the trailing parameters
	 * are render's own arguments, so state is the same object the runs were captured into.
	 */
	@WrapOperation(method = "render(Lnet/minecraft/client/renderer/state/level/WeatherRenderState;Lcom/mojang/renderpearl/api/commands/RenderPass;Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/WeatherEffectRenderer;renderWeather(Lcom/mojang/renderpearl/api/commands/RenderPass;Lnet/minecraft/client/renderer/texture/AbstractTexture;II)V", ordinal = 0))
	private void cytavo$drawRainTextures(WeatherEffectRenderer renderer, RenderPass pass, AbstractTexture ordinary, int firstVertex, int vertexCount, Operation<Void> original, WeatherRenderState state, RenderPass enclosingPass, RenderPipeline finalPipeline) {
		SellacityWeatherState captured = (SellacityWeatherState)state;
		int runCount = captured.cytavo$rainTextureRunCount();
		if (runCount == 0) {
			original.call(renderer, pass, ordinary, firstVertex, vertexCount);
			return;
		}
		// Asking for length 0 never grows the array, so this only reads the stored runs; just the
		// first runCount entries count.
		int[] runs = captured.cytavo$rainTextureRuns(0);
		int covered = 0;
		// Each entry is a run end; a negative value marks a run drawn with the Sellacity texture
		for (int i = 0; i < runCount; i++) {
			int runEnd = Math.abs(runs[i]);
			// Example: runs {120, -200, 300} with firstVertex 0 draw vertices 0–119 with the
			// ordinary texture, 120–199 with the Sellacity texture and 200–299 with the ordinary
			// texture again.
			AbstractTexture texture = runs[i] < 0 ? Minecraft.getInstance().getTextureManager().getTexture(SellacityWeather.TEXTURE) : ordinary;
			original.call(renderer, pass, texture, firstVertex + covered, runEnd - covered);
			covered = runEnd;
		}
		// The last run end must equal vertexCount. The check runs after all slices have been
		// drawn, so on a mismatch the draws have already been issued when the exception is thrown.
		if (covered != vertexCount)
			throw new IllegalStateException("Sellacity rain texture snapshot does not cover native columns");
	}
}
