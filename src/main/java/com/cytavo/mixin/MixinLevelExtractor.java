/*
 * Client render extraction hooks. At the end of each extract, the apparition scene is prepared
 * from cloudPhase, passed through NullNativeRenderer, and stored on the level render state, where
 * the level renderer later submits it. When the extractor's allChanged runs, the jump effect
 * graphics are reloaded.
 */
package com.cytavo.mixin;

import com.cytavo.client.RBMKJumpEffects;
import com.cytavo.client.render.NullApparitions;
import com.cytavo.client.render.NullNativeRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelExtractor.class)
public abstract class MixinLevelExtractor {
	@Shadow
	@Final
	private LevelRenderState levelRenderState;

	@Inject(method = "extract", at = @At("TAIL"))
	private void cytavo$extract(DeltaTracker deltaTracker, Camera camera, float cloudPhase, CallbackInfo callback) {
		// Overwrites the scene from the previous extraction, so each frame submits only what was
		// prepared for it.
		levelRenderState.cytavo$apparitions(NullNativeRenderer.prepare(NullApparitions.prepare(cloudPhase)));
	}

	@Inject(method = "allChanged", at = @At("TAIL"))
	private void cursed$refreshGraphics(CallbackInfo callback) {
		RBMKJumpEffects.reload();
	}
}
