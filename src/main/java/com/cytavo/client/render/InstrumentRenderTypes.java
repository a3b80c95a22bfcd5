/*
 * Builds and caches the render pipelines and render types for instrument surfaces. forEach hands
 * each pipeline in a fixed set to a registrar. get maps a surface to a RenderType whose pipeline
 * is keyed by its blend, lighting, depth-write, text and grayscale flags, and builds that pipeline
 * on demand if it was not registered. Text keys get a world-text pipeline with text shaders and no
 * culling. Other keys get the entity shader with quad topology and back-face culling.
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

final class InstrumentRenderTypes {
	/**
	 * One RenderType per distinct surface value, each binding that surface's texture to Sampler0.
	 */
	private static final Map<InstrumentCanvas.Surface,RenderType> TYPES = new HashMap<>();
	/**
	 * Shared by forEach and get, so each key builds its pipeline only once.
	 */
	private static final Map<Key,RenderPipeline> PIPELINES = new HashMap<>();
	private record Key(InstrumentCanvas.Blend blend,boolean lighting,boolean depthWrite,boolean text,boolean grayscale) {}
	static void forEach(Consumer<RenderPipeline> registrar) {
		// Non-text pipelines cover every blend with each lighting and depth-write choice, four per
		// blend.
		for (var blend : InstrumentCanvas.Blend.values()) for (boolean lighting : new boolean[] {false,true})
			for (boolean depth : new boolean[] {false,true}) register(new Key(blend,lighting,depth,false,false),registrar);
		// Text pipelines exist only for ALPHA and ADDITIVE, each with grayscale on or off and
		// depth write on or off: eight in all, all with lighting false.
		for (var blend : new InstrumentCanvas.Blend[] {InstrumentCanvas.Blend.ALPHA,InstrumentCanvas.Blend.ADDITIVE})
			for (boolean grayscale : new boolean[] {false,true}) for (boolean depth : new boolean[] {false,true})
				register(new Key(blend,false,depth,true,grayscale),registrar);
	}
	private static void register(Key key,Consumer<RenderPipeline> registrar) {
		registrar.accept(PIPELINES.computeIfAbsent(key,InstrumentRenderTypes::pipeline));
	}
	static RenderType get(InstrumentCanvas.Surface surface) {
		return TYPES.computeIfAbsent(surface,value -> {
			// The key leaves out the texture, so surfaces that differ only in texture share a
			// pipeline but still get separate render types.
			var key = new Key(value.blend(),value.lighting(),value.depthWrite(),value.text(),value.grayscale());
			var pipeline = PIPELINES.computeIfAbsent(key,InstrumentRenderTypes::pipeline);
			return RenderType.create("cytavo_instrument",RenderSetup.builder(pipeline)
					.withTexture("Sampler0",value.texture()).useLightmap().createRenderSetup());
		});
	}
	private static RenderPipeline pipeline(Key key) {
		if (key.text()) {
			// The location name encodes blend, grayscale and depth write, so each text key that
			// forEach registers gets its own name.
			var builder = RenderPipeline.builder(RenderPipelines.WORLD_TEXT_SNIPPET)
					.withLocation(InstrumentCanvas.id(
							"pipeline/instrument_glyph_" + key.blend().name().toLowerCase(Locale.ROOT)
									+ "_" + key.grayscale() + "_" + key.depthWrite()))
					.withVertexShader("core/text")
					.withFragmentShader(key.blend() == InstrumentCanvas.Blend.ADDITIVE
							? ParticleRenderTypes.TEXT_FADE
							: Identifier.withDefaultNamespace("core/text"))
					.withCull(false)
					.withColorTargetState(new ColorTargetState(key.blend() == InstrumentCanvas.Blend.ADDITIVE
							? BlendFunction.LIGHTNING
							: BlendFunction.TRANSLUCENT))
					.withDepthStencilState(new DepthStencilState(
							DepthStencilState.DEFAULT.depthTest(),key.depthWrite()));
			if (key.grayscale()) builder.withShaderDefine("IS_GRAYSCALE");
			// Additive glyphs use a zero alpha cutout together with the LIGHTNING blend function.
			if (key.blend() == InstrumentCanvas.Blend.ADDITIVE) builder.withShaderDefine("ALPHA_CUTOUT",0F);
			return WorldRenderPipeline.of(builder);
		}
		var builder = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
				.withLocation(InstrumentCanvas.id("pipeline/instrument_" + key.blend().name().toLowerCase(Locale.ROOT)
						+ "_" + key.lighting() + "_" + key.depthWrite()))
				.withVertexShader("core/entity")
				.withFragmentShader(key.blend() == InstrumentCanvas.Blend.ADDITIVE
						? ParticleRenderTypes.ENTITY_FADE
						: Identifier.withDefaultNamespace("core/entity"))
				.withShaderDefine("NO_OVERLAY")
				.withShaderDefine("ALPHA_CUTOUT",0.1F)
				.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
				.withVertexBinding(0,DefaultVertexFormat.ENTITY)
				.withPrimitiveTopology(PrimitiveTopology.QUADS)
				.withDepthStencilState(new DepthStencilState(
						DepthStencilState.DEFAULT.depthTest(),key.depthWrite()))
				.withCull(true);
		// Without lighting, cardinal-direction shading is turned off.
		if (!key.lighting()) builder.withShaderDefine("NO_CARDINAL_LIGHTING");
		// OPAQUE, or any other blend not tested here, keeps the builder's default color target.
		if (key.blend() == InstrumentCanvas.Blend.ALPHA)
			builder.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
		else if (key.blend() == InstrumentCanvas.Blend.ADDITIVE)
			builder.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING));
		return WorldRenderPipeline.of(builder);
	}
}
