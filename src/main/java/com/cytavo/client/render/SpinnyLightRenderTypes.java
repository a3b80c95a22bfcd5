/*
 * Defines the pipeline and render type for the dome of an unpowered spinning light: entity
 * shaders, alpha cutout at 0.1, back-face culling and source-alpha blending over quads. forEach
 * hands the single pipeline to a registrar so it is set up alongside the render type that binds
 * the light texture and lightmap.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

final class SpinnyLightRenderTypes {
	/**
	 * Must stay declared before OFF, because static fields initialize in text order and OFF would
	 * otherwise receive a null pipeline.
	 */
	private static final RenderPipeline DOME_OFF = pipeline();
	static final RenderType OFF = type(DOME_OFF);

	private SpinnyLightRenderTypes() {}

	static void forEach(Consumer<RenderPipeline> consumer) {
		consumer.accept(DOME_OFF);
	}

	private static RenderPipeline pipeline() {
		return WorldRenderPipeline.orderedDepth(RenderPipeline.builder(
								RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
						.withLocation(Identifier.parse("cytavo:pipeline/spinny_dome_off"))
						.withVertexShader("core/entity")
						.withFragmentShader(Identifier.withDefaultNamespace("core/entity"))
						.withShaderDefine("NO_OVERLAY")
						.withShaderDefine("ALPHA_CUTOUT", .1f)
						.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
						.withVertexBinding(0, DefaultVertexFormat.ENTITY)
						.withPrimitiveTopology(PrimitiveTopology.QUADS)
						.withDepthStencilState(DepthStencilState.DEFAULT)
						.withCull(true)
						.withColorTargetState(new ColorTargetState(new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA))));
	}

	private static RenderType type(RenderPipeline pipeline) {
		// Binds the model texture to Sampler0 and enables the lightmap, matching the pipeline's
		// SAMPLER0_SAMPLER2 bind group layout.
		return RenderType.create("cytavo_spinny_dome",
				RenderSetup.builder(pipeline)
						.withTexture("Sampler0", SpinnyLightMeshes.TEXTURE)
						.useLightmap()
						.createRenderSetup());
	}
}
