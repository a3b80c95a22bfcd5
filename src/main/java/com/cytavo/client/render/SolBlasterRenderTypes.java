/*
 * Builds one cutout render type on the SOLID texture with lightmap, overlay, crumbling and
 * outline. It is tinted by the SolBlasterMotion colour constants at full alpha and serves the
 * renderer's material parts.
 */
package com.cytavo.client.render;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class SolBlasterRenderTypes {
	private static final RendererReloadCache<Boolean,RenderType> FLOAT_MATERIAL = new RendererReloadCache<>(ignored->SourceDrawTint.create(
			"cytavo_sol_blaster_float",
			RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_CULL)
					.withTexture("Sampler0",SolBlasterMeshes.SOLID)
					.useLightmap()
					.useOverlay()
					.affectsCrumbling()
					.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
					.createRenderSetup(),
			SolBlasterMotion.RED,
			SolBlasterMotion.GREEN,
			SolBlasterMotion.BLUE,
			1F
	));

	private SolBlasterRenderTypes() {}

	public static RenderType material() {
		// The factory ignores its key, so TRUE just names the single cached instance.
		return FLOAT_MATERIAL.get(Boolean.TRUE);
	}
}
