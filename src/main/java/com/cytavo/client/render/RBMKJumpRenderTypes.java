/*
 * Defines the two render pipelines, the render types and the Flywheel materials used for jumping
 * RBMK blocks and steam jets. The block pipeline uses standard alpha blending, writes depth and
 * discards fragments below alpha 0.1. The jet pipeline blends additively with a fade fragment
 * shader and does not write depth. Jet render types are cached per alpha bit pattern, and
 * forEachPipeline passes both pipelines to a registrar.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.client.render.flywheel.EffectVisuals;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.FogShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleCutoutShader;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public final class RBMKJumpRenderTypes {
	public static final Identifier JET_TEXTURE = Identifier.parse("hbm:textures/particle/rbmk_jet_steam.png");
	private static final RenderPipeline BLOCK_PIPELINE = pipeline("rbmk_jump_blocks", false);
	private static final RenderPipeline JET_PIPELINE = pipeline("rbmk_jump_jet", true);
	/**
	 * Block geometry samples the block atlas and uses the lightmap.
	 */
	public static final RenderType BLOCKS = RenderType.create("cytavo_rbmk_jump_blocks", RenderSetup.builder(BLOCK_PIPELINE).withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS).useLightmap().createRenderSetup());
	/**
	 * One RenderType per distinct alpha, with the alpha passed as the tint's fourth component. For
	 * example, alpha 1.0 has bits 0x3f800000 and yields "cytavo_rbmk_jet_3f800000".
	 */
	private static final RendererReloadCache<Integer, RenderType> JETS = new RendererReloadCache<>(bits -> SourceDrawTint.create("cytavo_rbmk_jet_" + Integer.toHexString(bits), RenderSetup.builder(JET_PIPELINE).withTexture("Sampler0", JET_TEXTURE).useLightmap().createRenderSetup(), 1, 1, 1, Float.intBitsToFloat(bits)));
	/**
	 * Flywheel material for baked blocks: smooth lighting, one-tenth cutout and translucency,
	 * writing both color and depth.
	 */
	public static final Material BLOCK_MATERIAL = SimpleMaterial.builder().texture(TextureAtlas.LOCATION_BLOCKS).light(LightShaders.SMOOTH).useLight(true).useOverlay(false).ambientOcclusion(false).cardinalLightingMode(CardinalLightingMode.OFF).backfaceCulling(true).cutout(CutoutShaders.ONE_TENTH).transparency(Transparency.TRANSLUCENT).writeMask(WriteMask.COLOR_DEPTH).fog(FogShaders.LINEAR).build();
	/**
	 * Flywheel material for jets: flat lighting and order-independent additive blending, writing
	 * color only, so jets never occlude what lies behind them.
	 */
	public static final Material JET_MATERIAL = SimpleMaterial.builder().texture(JET_TEXTURE).mipmap(false).light(LightShaders.FLAT).useLight(true).useOverlay(false).ambientOcclusion(false).cardinalLightingMode(CardinalLightingMode.OFF).backfaceCulling(true).cutout(new SimpleCutoutShader(Identifier.parse("hbm:cutout/zero.glsl"))).transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE).writeMask(WriteMask.COLOR).fog(EffectVisuals.FADE).build();

	private RBMKJumpRenderTypes() {}

	/**
	 * The jet flag switches the fragment shader, disables depth writes and turns the destination
	 * blend factor from one minus source alpha into one.
	 */
	private static RenderPipeline pipeline(String name, boolean jet) {
		var builder = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/" + name))
			.withVertexShader("core/entity")
			.withFragmentShader(jet ? ParticleRenderTypes.ENTITY_FADE : Identifier.parse("minecraft:core/entity"))
			.withShaderDefine("NO_OVERLAY").withShaderDefine("NO_CARDINAL_LIGHTING")
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
			.withVertexBinding(0, DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withCull(true)
			.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), !jet))
			.withColorTargetState(new ColorTargetState(new BlendFunction(BlendFactor.SRC_ALPHA, jet ? BlendFactor.ONE : BlendFactor.ONE_MINUS_SRC_ALPHA)));
		// Only the block pipeline discards fragments below alpha 0.1; jets are left to additive
		// blending.
		if (!jet) builder.withShaderDefine("ALPHA_CUTOUT", 0.1F);
		return WorldRenderPipeline.of(builder);
	}

	/**
	 * The cache is keyed by raw bits, so 0.0 and -0.0 get separate render types.
	 */
	public static RenderType jet(float alpha) { return JETS.get(Float.floatToRawIntBits(alpha)); }
	/**
	 * Passes both pipelines to the registrar, blocks first and then jets.
	 */
	public static void forEachPipeline(Consumer<RenderPipeline> registrar) {
		registrar.accept(BLOCK_PIPELINE);
		registrar.accept(JET_PIPELINE);
	}
}
