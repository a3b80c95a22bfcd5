/*
 * Builds the render pipelines for DFC models, the core, clouds and the stabilizer beam, and hands
 * out render types bound to a texture. pipeline() and core() turn flag arguments into pipelines.
 * types() wraps a pipeline in a memoized texture-to-RenderType function, and the public accessors
 * delegate to those functions. coreTint and cloudTint pick a pipeline from a material enum and
 * create a new tinted type on every call. forEach passes every pipeline to a registrar.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.client.render.WorldRenderPipeline;
import com.cytavo.client.DfcCloudSnapshot;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/** Render pipelines and render types for the DFC models, core, clouds and stabilizer beam. */
public final class DfcRenderTypes {
	/**
	 * The flags are, in order, shaded, depth writes, cutout and ordered. This blend gives out =
	 * src + dst * srcColor, so the lens adds its color and also scales what lies behind it by that
	 * color.
	 */
	private static final RenderPipeline LENS = pipeline("lens", new BlendFunction(BlendFactor.ONE, BlendFactor.SRC_COLOR), true, true, true, true);
	private static final RenderPipeline GLASS = pipeline("glass", new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA), true, true, false, false);
	/**
	 * With a null blend this pipeline gets ColorTargetState.DEFAULT, and it is unshaded and not
	 * cutout, so it goes through WorldRenderPipeline.of.
	 */
	private static final RenderPipeline SOLID = pipeline("unlit", null, false, true, false, false);
	/**
	 * The LIGHTNING blend also selects the ENTITY_FADE fragment shader in pipeline(). Because its
	 * cutout is combined with LIGHTNING and it is not ordered, it is wrapped by
	 * WorldRenderPipeline.of.
	 */
	private static final RenderPipeline ADDITIVE = pipeline("additive", BlendFunction.LIGHTNING, false, false, true, false);
	/**
	 * Same blend and depth writes as GLASS but ordered, which routes it through
	 * WorldRenderPipeline.entity.
	 */
	private static final RenderPipeline STABILIZER_GLASS = pipeline("stabilizer_glass", new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA), true, true, false, true);
	/**
	 * Uses position-color vertices with the lightning shaders. The depth test is on but depth
	 * writes are off, and culling is disabled.
	 */
	private static final com.mojang.renderpearl.api.pipeline.RenderPipeline STABILIZER_BEAM_PIPELINE = WorldRenderPipeline.orderedDepth(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
		.withLocation(Identifier.parse("cytavo:pipeline/dfc_stabilizer_beam"))
		.withVertexShader("core/rendertype_lightning")
		.withFragmentShader("core/rendertype_lightning")
		.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
		.withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
		.withPrimitiveTopology(PrimitiveTopology.QUADS)
		.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
		.withCull(false));
	/**
	 * The one render type here with no texture. It is created once and shared.
	 */
	static final RenderType STABILIZER_BEAM = RenderType.create("cytavo_dfc_stabilizer_beam", RenderSetup.builder(STABILIZER_BEAM_PIPELINE).createRenderSetup());
	private static final Function<Identifier, RenderType> STABILIZER_GLASSES = types(STABILIZER_GLASS);
	/**
	 * core() arguments are name, blend, depth writes and culling. All three core pipelines pass
	 * cull = true.
	 */
	private static final RenderPipeline CORE_OPAQUE = core("opaque", null, true, true);
	private static final RenderPipeline CORE_ADDITIVE = core("additive_cull", BlendFunction.LIGHTNING, false, true);
	private static final RenderPipeline CORE_PREMULTIPLIED = core("premultiplied", new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA), true, true);
	private static final Function<Identifier, RenderType> CORE_OPAQUES = types(CORE_OPAQUE);
	private static final Function<Identifier, RenderType> CORE_ADDITIVES = types(CORE_ADDITIVE);
	private static final Function<Identifier, RenderType> CORE_PREMULTIPLIEDS = types(CORE_PREMULTIPLIED);
	private static final Function<Identifier, RenderType> LENSES = types(LENS);
	private static final Function<Identifier, RenderType> GLASSES = types(GLASS);
	private static final Function<Identifier, RenderType> SOLIDS = types(SOLID);
	private static final Function<Identifier, RenderType> ADDITIVES = types(ADDITIVE);

	private DfcRenderTypes() {}

	/**
	 * The shaded flag picks the light-direction snippet; unshaded pipelines get
	 * NO_CARDINAL_LIGHTING instead. For the fragment shader, LIGHTNING wins and selects
	 * ENTITY_FADE; otherwise cutout selects entity_zero_alpha with DISCARD_ZERO_ALPHA, and
	 * everything else uses the vanilla entity shader. Culling is always off.
	 */
	private static RenderPipeline pipeline(String name, BlendFunction blend, boolean shaded, boolean depth, boolean cutout, boolean ordered) {
		RenderPipeline.Builder builder = RenderPipeline.builder(shaded ? RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET : RenderPipelines.MATRICES_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/dfc_" + name))
			.withVertexShader("core/entity")
			.withFragmentShader(blend == BlendFunction.LIGHTNING ? ParticleRenderTypes.ENTITY_FADE : Identifier.parse(cutout ? "cytavo:core/entity_zero_alpha" : "minecraft:core/entity"))
			.withShaderDefine("NO_OVERLAY")
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
			.withVertexBinding(0, DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), depth))
			.withCull(false)
			.withColorTargetState(blend == null ? ColorTargetState.DEFAULT : new ColorTargetState(blend));
		if (cutout) builder.withShaderDefine("DISCARD_ZERO_ALPHA");
		if (!shaded) builder.withShaderDefine("NO_CARDINAL_LIGHTING");
		// Because && binds tighter than ||, this reads as ordered || (cutout && blend !=
		// LIGHTNING). For the shown pipelines, LENS and STABILIZER_GLASS go to entity(builder,
		// true), while GLASS, SOLID and ADDITIVE go to of.
		return ordered || cutout && blend != BlendFunction.LIGHTNING ? WorldRenderPipeline.entity(builder, ordered) : WorldRenderPipeline.of(builder);
	}

	/**
	 * Gives one render type per distinct texture, reused on later calls; all of them share the
	 * name cytavo_dfc_material.
	 */
	private static Function<Identifier, RenderType> types(RenderPipeline pipeline) {
		// The same texture always returns the same RenderType instance. Every type samples the
		// texture as Sampler0 and uses the lightmap.
		return Util.memoize(texture -> RenderType.create("cytavo_dfc_material", RenderSetup.builder(pipeline)
			.withTexture("Sampler0", texture)
			.useLightmap()
			.createRenderSetup()));
	}

	public static RenderType lens(Identifier texture) {
		return LENSES.apply(texture);
	}

	public static RenderType glass(Identifier texture) {
		return GLASSES.apply(texture);
	}

	static RenderType stabilizerGlass(Identifier texture) {
		return STABILIZER_GLASSES.apply(texture);
	}

	public static RenderType solid(Identifier texture) {
		return SOLIDS.apply(texture);
	}

	public static RenderType additive(Identifier texture) {
		return ADDITIVES.apply(texture);
	}

	/**
	 * Unlike pipeline(), this is always unshaded, never cutout and always wrapped by
	 * WorldRenderPipeline.of. Here culling is configurable.
	 */
	private static RenderPipeline core(String name, BlendFunction blend, boolean depth, boolean cull) {
		return WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/dfc_core_" + name))
			.withVertexShader("core/entity")
			.withFragmentShader(blend == BlendFunction.LIGHTNING ? ParticleRenderTypes.ENTITY_FADE : Identifier.parse("minecraft:core/entity"))
			.withShaderDefine("NO_OVERLAY")
			.withShaderDefine("NO_CARDINAL_LIGHTING")
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
			.withVertexBinding(0, DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), depth))
			.withCull(cull)
			.withColorTargetState(blend == null ? ColorTargetState.DEFAULT : new ColorTargetState(blend)));
	}

	public static RenderType coreOpaque(Identifier texture) {
		return CORE_OPAQUES.apply(texture);
	}

	public static RenderType coreAdditiveCull(Identifier texture) {
		return CORE_ADDITIVES.apply(texture);
	}

	public static RenderType corePremultiplied(Identifier texture) {
		return CORE_PREMULTIPLIEDS.apply(texture);
	}

	/**
	 * ADDITIVE maps to the shared no-cull ADDITIVE pipeline, while ADDITIVE_CULL maps to
	 * CORE_ADDITIVE. The switch has no default, so a new material constant will not compile until
	 * a case is added. The tinted type is rebuilt on every call rather than memoized.
	 */
	public static RenderType coreTint(DfcCoreSnapshot.Material material, Identifier texture, float r, float g, float b, float a) {
		com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline = switch (material) {
			case OPAQUE_CULL -> CORE_OPAQUE;
			case ADDITIVE_CULL -> CORE_ADDITIVE;
			case ADDITIVE -> ADDITIVE;
			case PREMULTIPLIED -> CORE_PREMULTIPLIED;
		};
		return SourceDrawTint.create("cytavo_dfc_source_color", RenderSetup.builder(pipeline)
			.withTexture("Sampler0", texture)
			.useLightmap()
			.createRenderSetup(), r, g, b, a);
	}

	/**
	 * OPAQUE maps to SOLID, which has no culling and no blending, while OPAQUE_CULL maps to the
	 * culled CORE_OPAQUE.
	 */
	static RenderType cloudTint(DfcCloudSnapshot.Material material, Identifier texture, float r, float g, float b, float a) {
		com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline = switch (material) {
			case OPAQUE_CULL -> CORE_OPAQUE;
			case OPAQUE -> SOLID;
			case ADDITIVE_CULL -> CORE_ADDITIVE;
			case ADDITIVE -> ADDITIVE;
		};
		return SourceDrawTint.create("cytavo_cloud_source_color", RenderSetup.builder(pipeline)
			.withTexture("Sampler0", texture)
			.useLightmap()
			.createRenderSetup(), r, g, b, a);
	}

	/**
	 * Passes all nine pipelines, including the stabilizer glass and beam pipelines that no
	 * memoized accessor exposes publicly.
	 */
	public static void forEach(Consumer<RenderPipeline> registrar) {
		registrar.accept(LENS);
		registrar.accept(GLASS);
		registrar.accept(SOLID);
		registrar.accept(ADDITIVE);
		registrar.accept(CORE_OPAQUE);
		registrar.accept(CORE_ADDITIVE);
		registrar.accept(CORE_PREMULTIPLIED);
		registrar.accept(STABILIZER_GLASS);
		registrar.accept(STABILIZER_BEAM_PIPELINE);
	}
}
