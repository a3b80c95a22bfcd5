/*
 * Holds the render type for the light's base: the one-sided cutout pipeline with the light's
 * texture, lightmap, overlay, crumbling and outline enabled. It passes BASE_TINT on three colour
 * channels and 1 as the last, matching the colour of the instanced base.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Tinted cutout render type for the fluorescent light base. */
public final class FluorescentLightRenderTypes {
	private static final RendererReloadCache<Boolean, RenderType> BASE = new RendererReloadCache<>(ignored ->
		SourceDrawTint.create("cytavo_fluorescent_base", RenderSetup.builder(WorldRenderPipeline.ONE_SIDED_CUTOUT_PIPELINE)
			.withTexture("Sampler0", FluorescentLightMeshes.TEXTURE)
			.useLightmap().useOverlay().affectsCrumbling()
			.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
			.createRenderSetup(), FluorescentLightMeshes.BASE_TINT, FluorescentLightMeshes.BASE_TINT,
			FluorescentLightMeshes.BASE_TINT, 1));

	private FluorescentLightRenderTypes() {
	}

	public static RenderType base() {
		// The cache is only ever asked for the key TRUE, so it holds one render type.
		return BASE.get(Boolean.TRUE);
	}
}
