/*
 * Draws the fallout weather columns in their own pass over the main render target, using the
 * densest fallout field at the camera entity's position. render gathers the field, its age, the
 * game tick and the clamped weather radius, then has FalloutWeatherColumns capture a frame. It
 * queues that frame as custom geometry in a shared submit store, then prepares and renders the
 * store inside a render pass while the model-view stack carries the camera's view rotation.
 * pipelines hands the pipeline to a caller for registration.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.util.GameTime;
import com.cytavo.client.FalloutFieldsClient;
import com.cytavo.handler.fallout.FalloutField;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4fStack;

public final class FalloutWeatherRenderer {
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/fallout_dense.png");
	/**
	 * Entity shaders with alpha blending, alpha cutout at 0.1 and culling off, so quads show from
	 * either side and the faintest texels are discarded.
	 */
	private static final RenderPipeline PIPELINE = WorldRenderPipeline.entity(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
		.withLocation(Identifier.parse("cytavo:pipeline/persistent_fallout_weather"))
		.withVertexShader("core/entity").withFragmentShader("core/entity")
		.withShaderDefine("EMISSIVE").withShaderDefine("NO_OVERLAY").withShaderDefine("NO_CARDINAL_LIGHTING")
		.withShaderDefine("ALPHA_CUTOUT", 0.1f)
		.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
		.withVertexBinding(0, DefaultVertexFormat.ENTITY)
		.withPrimitiveTopology(PrimitiveTopology.QUADS)
		.withColorTargetState(new ColorTargetState(new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ONE, BlendFactor.ZERO)))
		.withDepthStencilState(DepthStencilState.DEFAULT)
		.withCull(false), true);
	public static final RenderType TYPE = RenderType.create(
		"cytavo_persistent_fallout_weather",
		RenderSetup.builder(PIPELINE).withTexture("Sampler0", TEXTURE).createRenderSetup()
	);
	/**
	 * One submit store reused by every call to render.
	 */
	private static final SubmitNodeStorage SUBMITS = new SubmitNodeStorage();

	private FalloutWeatherRenderer() {
	}

	public static void pipelines(Consumer<RenderPipeline> consumer) {
		consumer.accept(PIPELINE);
	}

	public static void render(CameraRenderState camera) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		Entity view = minecraft.getCameraEntity();
		if (level == null || view == null) return;
		FalloutField field = FalloutFieldsClient.densest(level, view.getX(), view.getZ());
		if (field == null) return;
		long age = FalloutFieldsClient.additionalTicks(level);
		// A field whose density has decayed to zero or below draws nothing.
		if (field.density(age) <= 0) return;
		long tick = GameTime.ticks();
		float partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		// Clamped to 5..10 because capture throws outside that range.
		int radius = Math.min(10, Math.max(5, minecraft.options.weatherRadius().get()));
		FalloutWeatherColumns.Frame frame = FalloutWeatherColumns.capture(level, view, camera, field, age, tick, partial, radius);
		if (frame.count() == 0) return;
		// A fresh pose stack is used because capture already made the positions camera-relative.
		SUBMITS.submitCustomGeometry(new PoseStack(), TYPE, frame::emit);
		Matrix4fStack modelView = RenderSystem.getModelViewStack();
		// Captured positions are relative to the camera but unrotated, so the view rotation is
		// pushed here; the finally block pops it even if the pass throws.
		modelView.pushMatrix();
		modelView.mul(camera.viewRotationMatrix);
		try {
			RenderTarget target = minecraft.gameRenderer.mainRenderTarget();
			// Both the prepared frame and the pass close at the end of the block. No clear values
			// are passed, so the pass draws over the existing colour and depth.
			try (
				FeatureRenderDispatcher.PreparedFrame prepared = minecraft.gameRenderer.featureRenderDispatcher().prepareFrame(SUBMITS);
				RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
					() -> "Persistent fallout weather", target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty()
				)
			) {
				RenderSystem.bindDefaultUniforms(pass);
				FeatureRenderDispatcher.renderAllFeatures(pass, prepared);
			}
		} finally {
			modelView.popMatrix();
		}
	}
}
