/*
 * Builds three render pipelines that differ only in translucency and face culling, and wraps them
 * into render types that bind a white texture and carry an RGB tint through SourceDrawTint. The
 * fixed beam and outer types are made once at class load; sphere types are made on each call from
 * a packed color, and forEach hands the pipelines to whatever registers them.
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

/// Render pipelines and tinted render types of the AMS core spheres and beams.
public final class AMSRenderTypes {
	/// Opaque spheres, the blended glowing shell, and the blended unculled beams.
	private static final RenderPipeline OPAQUE = make("opaque", false, true);
	private static final RenderPipeline SHELL = make("shell", true, true);
	private static final RenderPipeline BEAM = make("beam", true, false);
	/**
	 * Static fields initialise in textual order, so these two must stay below the pipelines they
	 * use, or tinted would receive null.
	 */
	private static final RenderType BEAMS = tinted(BEAM, 1, 1, 1);
	/**
	 * A tint of about 0.125, 0.125 and 0.25.
	 */
	private static final RenderType OUTER = tinted(OPAQUE, 32F / 255F, 32F / 255F, 64F / 255F);

	private AMSRenderTypes() {}

	/**
	 * translucent picks the fading fragment shader, LIGHTNING blending and no depth writes; opaque
	 * keeps the entity fragment shader, default blending and depth writes. Depth testing stays the
	 * default in both.
	 */
	private static RenderPipeline make(String suffix, boolean translucent, boolean culled) {
		return WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
				.withLocation(Identifier.parse("cytavo:pipeline/ams_" + suffix))
				.withVertexShader("core/entity")
				.withFragmentShader(translucent ? ParticleRenderTypes.ENTITY_FADE : Identifier.parse("minecraft:core/entity"))
				.withShaderDefine("EMISSIVE")
				.withShaderDefine("NO_OVERLAY")
				.withShaderDefine("NO_CARDINAL_LIGHTING")
				.withShaderDefine("ALPHA_CUTOUT", 0f)
				.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
				.withVertexBinding(0, DefaultVertexFormat.ENTITY)
				.withPrimitiveTopology(PrimitiveTopology.QUADS)
				.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), !translucent))
				.withCull(culled)
				.withColorTargetState(translucent ? new ColorTargetState(BlendFunction.LIGHTNING) : ColorTargetState.DEFAULT));
	}

	private static RenderType tinted(RenderPipeline pipeline, float red, float green, float blue) {
		return SourceDrawTint.create("cytavo_ams", RenderSetup.builder(pipeline)
				.withTexture("Sampler0", AMSMeshes.WHITE)
				.createRenderSetup(), red, green, blue, 1F);
	}

	public static RenderType outer() {
		return OUTER;
	}

	/**
	 * Unpacks 0xRRGGBB, so 0xFF8000 gives 1, 128/255 ≈ 0.502 and 0; bits above the lowest 24 are
	 * ignored. Nothing is cached here, which is why AMSBaseRenderer keeps the result until the
	 * color changes.
	 */
	public static RenderType sphere(int color, boolean translucent) {
		return tinted(translucent ? SHELL : OPAQUE,
				(color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F, (color & 0xFF) / 255F);
	}

	/// Untinted; each beam passes its own color.
	public static RenderType beam() {
		return BEAMS;
	}

	/// Passes every pipeline of the AMS to the registrar.
	public static void forEach(Consumer<RenderPipeline> consumer) {
		consumer.accept(OPAQUE);
		consumer.accept(SHELL);
		consumer.accept(BEAM);
	}
}
