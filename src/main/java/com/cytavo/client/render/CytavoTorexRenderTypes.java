/*
 * Defines the vanilla render types used when the torex is drawn as custom geometry. Two pipelines
 * share one setup and differ only in blending: additive uses the lightning blend, and smoke uses
 * source-alpha blending. Three render types each pair a pipeline with a texture and turn on the
 * lightmap, so the packed light carried by each vertex takes effect. forEach hands both pipelines
 * to a caller-supplied registrar.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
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
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class CytavoTorexRenderTypes {
	public static final Identifier CLOUD = Identifier.parse("cytavo:textures/particle/particle_base.png");
	public static final Identifier FLARE = Identifier.parse("cytavo:textures/particle/flare.png");

	public static final RenderPipeline ADDITIVE = pipeline("additive", BlendFunction.LIGHTNING);
	/**
	 * Colour blends as src*alpha + dst*(1-alpha), while the stored alpha is the source alpha
	 * alone.
	 */
	public static final RenderPipeline SMOKE = pipeline("smoke", new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ONE, BlendFactor.ZERO));

	public static final RenderType CLOUD_ADDITIVE = type("lce_cloud_additive", ADDITIVE, CLOUD);
	public static final RenderType CLOUD_SMOKE = type("lce_cloud_smoke", SMOKE, CLOUD);
	public static final RenderType FLARES = type("lce_flares", ADDITIVE, FLARE);

	private CytavoTorexRenderTypes() {}

	/**
	 * Only the name and blending vary; the shaders, vertex format and depth rules are the same for
	 * both pipelines.
	 */
	private static RenderPipeline pipeline(String name, BlendFunction blending) {
		return WorldRenderPipeline.of(RenderPipeline.builder(ParticleRenderTypes.MATRICES_NO_FOG_SNIPPET)
				.withLocation(Identifier.parse("cytavo:pipeline/lce_torex_" + name))
				.withVertexShader(ParticleRenderTypes.ENTITY_NO_FOG)
				.withFragmentShader(ParticleRenderTypes.ENTITY_NO_FOG)
				.withShaderDefine("NO_OVERLAY")
				.withShaderDefine("NO_CARDINAL_LIGHTING")
				.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
				.withVertexBinding(0, DefaultVertexFormat.ENTITY)
				.withPrimitiveTopology(PrimitiveTopology.QUADS)
				.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
				.withCull(false)
				.withColorTargetState(new ColorTargetState(blending)));
	}

	private static RenderType type(String name, RenderPipeline pipeline, Identifier texture) {
		return RenderType.create(name, RenderSetup.builder(pipeline)
				.withTexture("Sampler0", texture)
				.useLightmap()
				.createRenderSetup());
	}

	public static void forEach(Consumer<RenderPipeline> registrar) {
		registrar.accept(ADDITIVE);
		registrar.accept(SMOKE);
	}
}
