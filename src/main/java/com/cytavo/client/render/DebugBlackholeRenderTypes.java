/*
 * Builds two entity-style render pipelines that differ only in face culling, and turns them into
 * tinted render types for the debug black hole. Both pipelines are created once when the class
 * initializes. tinted picks one of them on each call, and forEach hands both to a caller.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.client.render.WorldRenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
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

public final class DebugBlackholeRenderTypes {

	private static final RenderPipeline CULL = pipeline(true);
	private static final RenderPipeline TWO_SIDED = pipeline(false);

	private DebugBlackholeRenderTypes() {
	}

	/**
	 * The flag sets both the identifier suffix and withCull, so the two pipelines get distinct
	 * locations. They share entity shaders with NO_OVERLAY defined, quad topology, LIGHTNING
	 * blending and default depth testing.
	 */
	private static RenderPipeline pipeline(boolean culled) {
		return WorldRenderPipeline.of(RenderPipeline
				.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
				.withLocation(Identifier.parse("cytavo:pipeline/debug_blackhole_" + (culled ? "cull" : "two_sided")))
				.withVertexShader("core/entity")
				.withFragmentShader(ParticleRenderTypes.ENTITY_FADE)
				.withShaderDefine("NO_OVERLAY")
				.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
				.withVertexBinding(0, DefaultVertexFormat.ENTITY)
				.withPrimitiveTopology(PrimitiveTopology.QUADS)
				.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
				.withDepthStencilState(DepthStencilState.DEFAULT)
				.withCull(culled));
	}

	/**
	 * Picks the pipeline by the flag, binds the texture to Sampler0 and enables the lightmap. It
	 * then passes that setup and the r, g, b, a tint to SourceDrawTint.create under one fixed name
	 * for every texture.
	 */
	static RenderType tinted(Identifier texture, boolean culled, float r, float g, float b, float a) {
		return SourceDrawTint.create("cytavo_debug_blackhole",
				RenderSetup.builder(culled ? CULL : TWO_SIDED)
						.withTexture("Sampler0", texture)
						.useLightmap()
						.createRenderSetup(),
				r, g, b, a);
	}

	/**
	 * Visits the culled pipeline first, then the two-sided one.
	 */
	public static void forEach(Consumer<RenderPipeline> consumer) {
		consumer.accept(CULL);
		consumer.accept(TWO_SIDED);
	}
}
