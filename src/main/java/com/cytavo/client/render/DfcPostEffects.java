/*
 * Applies a two-pass full-screen effect to the main render target. Bloom reads main and writes an
 * offscreen swap target, then circular blur reads swap and writes the result back into main. Both
 * passes take their strength from the static DfcCameraEffects.bloom and blur values, which are
 * packed with the target size into one shared uniform. The swap target and the parameter ring
 * buffer are created lazily on the first active frame, and close releases them so a later render
 * builds them again.
 */
package com.cytavo.client.render;

import com.hbm.config.HbmConfig;
import com.cytavo.blockentity.machine.dfc.DfcContentConfig;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Bloom and circular blur post pass driven by DfcCameraEffects, skipped while shaders are disabled in the config. */
public final class DfcPostEffects {
	/**
	 * Declares the single uniform buffer named DfcPostParameters. Both pipelines include it, and
	 * pass binds it under that same name.
	 */
	private static final BindGroupLayout PARAMETERS = BindGroupLayout.builder()
		.withUniform("DfcPostParameters", UniformType.UNIFORM_BUFFER)
		.build();
	private static final RenderPipeline BLOOM = pipeline("bloom");
	private static final RenderPipeline BLUR = pipeline("circular_blur");
	/**
	 * Tracks the size of the main target and is rebuilt whenever either dimension differs. It is
	 * null before the first active frame and after close.
	 */
	private static TextureTarget swap;
	private static MappableRingBuffer parameters;

	private DfcPostEffects() {}

	/**
	 * Builds a full-screen pipeline whose fragment shader is chosen by name: "bloom" gives
	 * cytavo:post/dfc_bloom at location cytavo:pipeline/dfc_post_bloom.
	 */
	private static RenderPipeline pipeline(String name) {
		return RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/dfc_post_" + name))
			.withVertexShader("core/screenquad")
			.withFragmentShader(Identifier.parse("cytavo:post/dfc_" + name))
			.withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
			.withBindGroupLayout(PARAMETERS)
			.withColorTargetState(ColorTargetState.DEFAULT)
			.withCull(false)
			.build();
	}

	public static void forEachPipeline(Consumer<RenderPipeline> consumer) {
		consumer.accept(BLOOM);
		consumer.accept(BLUR);
	}

	public static void close() {
		if (swap != null) {
			swap.destroyBuffers();
			swap = null;
		}
		if (parameters != null) {
			parameters.close();
			parameters = null;
		}
	}

	/**
	 * The checks run before any allocation, so nothing is created until a level exists, shaders
	 * are enabled and at least one strength is non-zero.
	 */
	public static void render(RenderTarget main) {
		if (Minecraft.getInstance().level == null) return;
		if (HbmConfig.STORE.get(DfcContentConfig.SHADERS_DISABLED)) return;
		if (DfcCameraEffects.blur == 0 && DfcCameraEffects.bloom == 0) return;
		if (swap == null || swap.width != main.width || swap.height != main.height) {
			if (swap != null) swap.destroyBuffers();
			swap = new TextureTarget("Cursed nuclear post swap", main.width, main.height, GpuFormat.RGBA8_UNORM, null);
		}
		if (parameters == null) parameters = new MappableRingBuffer(() -> "Cursed nuclear post parameters", 130, 16);
		GpuBuffer values = parameters.currentBuffer();
		// Writes one std140 vec4 laid out as (bloom, blur, width, height). For example, a
		// 1920x1080 target gives (bloom, blur, 1920, 1080).
		try (GpuBufferSlice.MappedView mapped = values.map(false, true)) {
			Std140Builder.intoBuffer(mapped.data()).putVec4(DfcCameraEffects.bloom, DfcCameraEffects.blur, main.width, main.height);
		}
		// The order matters because blur reads what bloom wrote into swap, and its output is what
		// lands back in main.
		pass(BLOOM, main, swap, values);
		pass(BLUR, swap, main, values);
		// Rotating after both passes means the next frame maps the ring's next buffer rather than
		// the one these passes were just given.
		parameters.rotate();
	}

	/**
	 * Draws three vertices, which the screenquad vertex shader spreads over the output. Sampling
	 * uses clamp-to-edge with nearest filtering.
	 */
	private static void pass(RenderPipeline pipeline, RenderTarget input, RenderTarget output, GpuBuffer values) {
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Cursed nuclear post", output.getColorTextureView(), Optional.empty(), null, OptionalDouble.empty())) {
			pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DfcPostParameters", values);
			pass.setUniform("InSampler", input.getColorTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
			pass.draw(3, 1, 0, 0);
		}
	}
}
