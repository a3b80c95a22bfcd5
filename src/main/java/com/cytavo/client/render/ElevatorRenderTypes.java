/*
 * Defines the custom render pipelines and memoized RenderTypes for elevator parts drawn through
 * the vanilla path. A single unlit world pipeline backs one RenderType per texture. Six item
 * pipelines, one for each ItemSurface combination of GUI, culling and lighting, back one
 * RenderType per texture and surface. item maps its flags to a surface, and forEach hands all
 * seven pipelines to a consumer.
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

import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/** Named RenderType singletons for dynamic elevator materials. */
public final class ElevatorRenderTypes {
	/**
	 * Entity shaders with emissive output, no overlay, no cardinal lighting and a 0.1 alpha
	 * cutout; no lightmap sampler is bound, and faces are culled.
	 */
	private static final RenderPipeline UNLIT = WorldRenderPipeline.of(RenderPipeline
			.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/elevator_unlit"))
			.withVertexShader("core/entity")
			.withFragmentShader("core/entity")
			.withShaderDefine("EMISSIVE")
			.withShaderDefine("NO_OVERLAY")
			.withShaderDefine("NO_CARDINAL_LIGHTING")
			.withShaderDefine("ALPHA_CUTOUT", 0.1f)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withVertexBinding(0, DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(DepthStencilState.DEFAULT)
			.withCull(true));

	/**
	 * Memoized per texture; every type shares the name cytavo_elevator_unlit and differs only in
	 * its Sampler0 texture.
	 */
	private static final Function<Identifier, RenderType> TYPES = Util
			.memoize(texture -> RenderType.create("cytavo_elevator_unlit",
					RenderSetup.builder(UNLIT).withTexture("Sampler0", texture).createRenderSetup()));

	/**
	 * Memoized per texture and surface, with the lightmap enabled only for lit surfaces; the name
	 * comes from the lowercased surface, e.g. cytavo_elevator_item_culled_lit.
	 */
	private static final BiFunction<Identifier, ItemSurface, RenderType> ITEMS = Util
			.memoize((texture, surface) -> {
				var setup = RenderSetup.builder(surface.pipeline).withTexture("Sampler0", texture);
				if (!surface.unlit) setup.useLightmap();
				return RenderType.create("cytavo_elevator_item_" + surface.name().toLowerCase(Locale.ROOT),
						setup.createRenderSetup());
			});

	/**
	 * No constant exists for unculled GUI, and item rejects that combination before choosing a
	 * surface.
	 */
	private enum ItemSurface {
		GUI_LIT(true, true, false),
		GUI_UNLIT(true, true, true),
		CULLED_LIT(false, true, false),
		CULLED_UNLIT(false, true, true),
		UNCULLED_LIT(false, false, false),
		UNCULLED_UNLIT(false, false, true);

		final boolean gui;
		final boolean cull;
		final boolean unlit;
		final RenderPipeline pipeline;

		ItemSurface(boolean gui, boolean cull, boolean unlit) {
			this.gui = gui;
			this.cull = cull;
			this.unlit = unlit;
			// Each constant builds its pipeline while the enum initializes; GUI_LIT, for example,
			// gets the location cytavo:pipeline/elevator_item_gui_lit.
			this.pipeline = itemPipeline(name().toLowerCase(Locale.ROOT), gui, cull, unlit);
		}
	}

	private static RenderPipeline itemPipeline(String name, boolean gui, boolean cull, boolean unlit) {
		// GUI surfaces use the standard translucent blend; other surfaces blend colour by source
		// alpha but write source alpha as is (ONE, ZERO), replacing the destination alpha, like
		// TRANSLUCENT_ALPHA_REPLACE in ElevatorMeshes.
		var blend = gui ? BlendFunction.TRANSLUCENT
				: new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA,
				BlendFactor.ONE, BlendFactor.ZERO);
		var builder = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
				.withLocation(Identifier.parse("cytavo:pipeline/elevator_item_" + name))
				.withVertexShader("core/entity")
				.withFragmentShader("core/entity")
				.withShaderDefine("NO_OVERLAY")
				.withShaderDefine("ALPHA_CUTOUT", 0.1f)
				.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
				.withVertexBinding(0, DefaultVertexFormat.ENTITY)
				.withPrimitiveTopology(PrimitiveTopology.QUADS)
				.withColorTargetState(new ColorTargetState(blend))
				.withDepthStencilState(DepthStencilState.DEFAULT)
				.withCull(cull);
		// Unlit surfaces add the emissive defines, and lit surfaces bind the SAMPLER2 layout that
		// pairs with the useLightmap call in ITEMS.
		if (unlit) {
			builder.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_CARDINAL_LIGHTING");
		} else {
			builder.withBindGroupLayout(BindGroupLayouts.SAMPLER2);
		}
		return WorldRenderPipeline.entity(builder, true);
	}

	private ElevatorRenderTypes() {}

	public static RenderType unlit(Identifier texture) {
		return TYPES.apply(texture);
	}

	public static RenderType item(Identifier texture, boolean unlit, boolean gui, boolean cull) {
		if (gui && !cull) {
			throw new IllegalArgumentException("Unculled GUI elevator material has no source caller");
		}
		// Example: gui=false, cull=true, unlit=true gives CULLED_UNLIT.
		var surface = gui
				? unlit ? ItemSurface.GUI_UNLIT : ItemSurface.GUI_LIT
				: cull
				? unlit ? ItemSurface.CULLED_UNLIT : ItemSurface.CULLED_LIT
				: unlit ? ItemSurface.UNCULLED_UNLIT : ItemSurface.UNCULLED_LIT;
		return ITEMS.apply(texture, surface);
	}

	/**
	 * UNLIT comes first, then the six item pipelines in declaration order.
	 */
	public static void forEach(Consumer<RenderPipeline> output) {
		output.accept(UNLIT);
		for (var surface : ItemSurface.values())
			output.accept(surface.pipeline);
	}
}
