/*
 * Gives each LevelRenderState a slot for the prepared apparition scene: the extractor writes it
 * and the level renderer reads it.
 */
package com.cytavo.mixin;

import com.cytavo.client.NullRenderState;
import com.cytavo.client.render.NullNativeRenderer;

import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LevelRenderState.class)
public abstract class MixinLevelRenderState implements NullRenderState {
	/**
	 * Starts as EMPTY, so reads before the first extraction get an empty scene rather than null.
	 */
	@Unique
	private NullNativeRenderer.Scene cytavo$nullFrames = NullNativeRenderer.EMPTY;

	@Override
	public NullNativeRenderer.Scene cytavo$apparitions() {
		return cytavo$nullFrames;
	}

	@Override
	public void cytavo$apparitions(NullNativeRenderer.Scene frames) {
		cytavo$nullFrames = frames;
	}
}
