/*
 * Adds client drawing steps to the level renderer. Fallout weather is drawn after the prepared
 * feature frame closes, and apparitions are submitted before entities. Turbine highlights, the
 * rifle lock HUD and seismic placement previews are submitted after features. A black sky pass is
 * added to the frame graph just before it executes, using the shadowed target bundle, and its
 * resources are released when the renderer closes.
 */
package com.cytavo.mixin;

import com.cytavo.client.render.AMRifleLockHud;
import com.cytavo.client.render.FalloutWeatherRenderer;
import com.cytavo.client.render.NullNativeRenderer;
import com.cytavo.client.render.SeismicPlacementPreview;
import com.cytavo.client.render.TomBlackSphere;
import com.cytavo.client.render.TurbineHighlights;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class MixinLevelRenderer {
	@Shadow
	@Final
	private LevelTargetBundle targets;

	/**
	 * With require = 1, loading fails if the close call is not found, instead of the weather
	 * silently never drawing; the camera state is taken from render's own arguments.
	 */
	@Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/feature/FeatureRenderDispatcher$PreparedFrame;close()V", shift = At.Shift.AFTER), require = 1)
	private void cytavo$falloutWeather(CallbackInfo callback, @Local(argsOnly = true) CameraRenderState cameraState) {
		FalloutWeatherRenderer.render(cameraState);
	}

	@Inject(method = "submitEntities", at = @At("HEAD"))
	private void cytavo$manualActors(PoseStack pose, LevelRenderState state, SubmitNodeCollector collector, CallbackInfo callback) {
		// Submits the scene the extractor stored on this same render state.
		NullNativeRenderer.submit(state.cytavo$apparitions(), state.cameraRenderState.pos, pose, collector);
	}

	@Inject(method = "submitFeatures", at = @At("TAIL"))
	private void cytavo$turbineError(LevelRenderState state, SubmitNodeCollector collector, boolean outline, CallbackInfo callback) {
		// Runs at the end of submitFeatures, the turbine highlights before the lock HUD.
		TurbineHighlights.submit(state.cameraRenderState, collector);
		AMRifleLockHud.submit(state.cameraRenderState, collector);
	}

	/**
	 * Injected before execute, so the added pass runs within this frame's graph.
	 */
	@Inject(method = "render", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/framegraph/FrameGraphBuilder;execute(Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;Lcom/mojang/blaze3d/framegraph/FrameGraphBuilder$Inspector;)V"))
	private void cytavo$blackSky(CallbackInfo callback, @Local FrameGraphBuilder frameGraph) {
		TomBlackSphere.addPass(frameGraph, targets);
	}

	@Inject(method = "close", at = @At("HEAD"))
	private void cytavo$closeBlackSky(CallbackInfo callback) {
		TomBlackSphere.close();
	}

	@Inject(method = "submitFeatures", at = @At("TAIL"))
	private void cytavo$placementStability(LevelRenderState state, SubmitNodeCollector collector, boolean outline, CallbackInfo callback) {
		// A separate injection at the same point as the turbine and HUD submission.
		SeismicPlacementPreview.submit(state.cameraRenderState, collector);
	}
}
