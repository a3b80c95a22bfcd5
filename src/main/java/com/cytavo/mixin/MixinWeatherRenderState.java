/*
 * Adds per-state storage for rain texture runs to WeatherRenderState, exposed through
 * SellacityWeatherState: a reusable int array and a count of valid entries. After extraction the
 * state is handed to SellacityWeather.capture, and the weather draw hook later reads the array and
 * the count. reset clears only the count, so the array is kept and reused.
 */
package com.cytavo.mixin;

import com.cytavo.client.SellacityWeatherState;

import net.minecraft.client.renderer.state.level.WeatherRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the rain texture runs captured for this weather render state.
 */
@Mixin(WeatherRenderState.class)
public abstract class MixinWeatherRenderState implements SellacityWeatherState {
	@Unique private int[] cytavo$rainTextureRuns = new int[0];
	@Unique private int cytavo$rainTextureRunCount;

	@Override
	public int[] cytavo$rainTextureRuns(int requiredLength) {
		// Grows to at least requiredLength, doubling when that is larger; for example, length 8
		// asked for 10 becomes 16. The old contents are not copied, so the size must be requested
		// before any entries are written.
		if (cytavo$rainTextureRuns.length < requiredLength)
			cytavo$rainTextureRuns = new int[Math.max(requiredLength, cytavo$rainTextureRuns.length * 2)];
		return cytavo$rainTextureRuns;
	}

	@Override
	public int cytavo$rainTextureRunCount() {
		return cytavo$rainTextureRunCount;
	}

	@Override
	public void cytavo$rainTextureRunCount(int count) {
		cytavo$rainTextureRunCount = count;
	}

	/**
	 * Clearing the count keeps runs from an earlier capture from being drawn again.
	 */
	@Inject(method = "reset", at = @At("TAIL"))
	private void cytavo$resetRainTextures(CallbackInfo ci) {
		cytavo$rainTextureRunCount = 0;
	}
}
