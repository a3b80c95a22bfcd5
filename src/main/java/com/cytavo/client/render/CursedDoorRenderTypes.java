/*
 * Builds one emissive lamp pipeline and caches a render type per lamp state, each a tinted variant
 * of the same setup with the door mesh's solid texture. `lamp` turns a phase byte into a cache
 * key: 0 and 1 keep their own keys and every other byte becomes -1, so the cache holds at most
 * three entries. `color` maps the key back to its RGB tint. `forEach` hands the lamp pipeline and
 * the rainbow pipeline to a consumer.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/// Render types for the door lamps. Only the tint changes between the three lamp states, so one
/// render type per state is built lazily and cached.
public final class CursedDoorRenderTypes {

	// Emissive entity shader without overlay or cardinal lighting, with an alpha cutout.
	private static final RenderPipeline LAMP =
			WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.parse("cytavo:pipeline/door_lamp"))
					.withVertexShader("core/entity").withFragmentShader("core/entity")
					.withShaderDefine("EMISSIVE").withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING").withShaderDefine("ALPHA_CUTOUT", 0.1F)
					.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
					.withVertexBinding(0, DefaultVertexFormat.ENTITY).withPrimitiveTopology(PrimitiveTopology.QUADS)
					.withDepthStencilState(DepthStencilState.DEFAULT).withCull(true));

	/**
	 * The loader turns the key back into a byte and picks its tint through `color`. Key -1
	 * therefore gets the amber `MOVING` colour and the name "cytavo_door_lamp_-1".
	 */
	private static final RendererReloadCache<Integer, RenderType> LAMPS = new RendererReloadCache<>(lamp -> {
		final float[] color = color(lamp.byteValue());
		return SourceDrawTint.create("cytavo_door_lamp_" + lamp,
				RenderSetup.builder(LAMP).withTexture("Sampler0", CrimsonDoorMeshes.SOLID).createRenderSetup(),
				color[0], color[1], color[2], 1F);
	});

	// Green while open, red while closed, amber otherwise.
	private static final float[] OPEN = { 0F, 1F, 0F };
	private static final float[] CLOSED = { 1F, 0F, 0F };
	private static final float[] MOVING = { 1F, 0.9F, 0F };

	private CursedDoorRenderTypes() {
	}

	/**
	 * Only 1 and 0 have their own colours; any other byte, such as 2 or -5, gives amber. The
	 * shared constant array is returned, not a copy.
	 */
	public static float[] color(final byte lamp) {
		return lamp == 1 ? OPEN : lamp == 0 ? CLOSED : MOVING;
	}

	public static RenderType lamp(final byte lamp) {
		// Folds every phase other than 0 and 1 into key -1, so all moving values share one render
		// type. For example, 7 becomes -1, which gives amber.
		return LAMPS.get(lamp == 1 || lamp == 0 ? (int)lamp : -1);
	}

	/**
	 * Both pipelines are offered in this order: the lamp first, then the rainbow one.
	 */
	public static void forEach(final Consumer<RenderPipeline> output) {
		output.accept(LAMP);
		output.accept(RainbowRenderer.PIPELINE);
	}
}
