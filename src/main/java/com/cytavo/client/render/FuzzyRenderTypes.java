/*
 * Defines two world render pipelines, and matching render types, for the fuzzy item's fluid bands
 * and rating cells. Both pipelines come from pipeline, which sets up an emissive entity shader
 * with no overlay or cardinal lighting, a 0.1 alpha cutout, quad topology, default depth and
 * culling; the two differ only in blending. forEach hands both pipelines to a caller.
 */
package com.cytavo.client.render;

import com.hbm.client.render.RenderTextures;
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
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public final class FuzzyRenderTypes {
	/**
	 * Additive blend: the source, weighted by its alpha, is added to what lies behind, so bands
	 * brighten the body rather than cover it.
	 */
	public static final RenderPipeline FLUID_PIPELINE = pipeline(
		"fluid",
		new BlendFunction(BlendFactor.SRC_ALPHA,BlendFactor.ONE)
	);
	/**
	 * Standard alpha blending, and since rating colours are always opaque, the cells fully cover
	 * what lies behind.
	 */
	public static final RenderPipeline RATING_PIPELINE = pipeline(
		"rating",
		new BlendFunction(BlendFactor.SRC_ALPHA,BlendFactor.ONE_MINUS_SRC_ALPHA)
	);
	/**
	 * Samples the block atlas, so the band UVs taken from the fluid sprite are read against it.
	 */
	public static final RenderType FLUID = RenderType.create(
		"cytavo_fuzzy_fluid",
		RenderSetup.builder(FLUID_PIPELINE)
			.withTexture("Sampler0",TextureAtlas.LOCATION_BLOCKS)
			.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
			.createRenderSetup()
	);
	/**
	 * Samples a white texture, so only the vertex colour decides each cell's colour.
	 */
	public static final RenderType RATING = RenderType.create(
		"cytavo_fuzzy_rating",
		RenderSetup.builder(RATING_PIPELINE)
			.withTexture("Sampler0",RenderTextures.WHITE)
			.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
			.createRenderSetup()
	);

	private FuzzyRenderTypes() {
	}

	private static RenderPipeline pipeline(String name,BlendFunction colorBlend) {
		return WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/fuzzy_"+name))
			.withVertexShader("core/entity")
			.withFragmentShader("core/entity")
			.withShaderDefine("EMISSIVE")
			.withShaderDefine("NO_OVERLAY")
			.withShaderDefine("NO_CARDINAL_LIGHTING")
			.withShaderDefine("ALPHA_CUTOUT",0.1F)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withColorTargetState(new ColorTargetState(colorBlend))
			.withVertexBinding(0,DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(DepthStencilState.DEFAULT)
			.withCull(true));
	}

	/**
	 * Passes only the two pipelines, fluid first and then rating; the render types are not
	 * included.
	 */
	public static void forEach(Consumer<RenderPipeline> consumer) {
		consumer.accept(FLUID_PIPELINE);
		consumer.accept(RATING_PIPELINE);
	}
}
