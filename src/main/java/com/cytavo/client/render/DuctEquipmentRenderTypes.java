/*
 * Caches one tinted entity-cutout render type per pipe colour. All of them share the silver pipe
 * texture and differ only in RGB tint and name.
 */
package com.cytavo.client.render;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class DuctEquipmentRenderTypes {
	/**
	 * Named by the hex colour, so 0x00FF00 becomes "..._ff00", with a tint of (0, 0.941, 0) and
	 * alpha 1.
	 */
	private static final RendererReloadCache<Integer,RenderType> PIPES = new RendererReloadCache<>(color -> SourceDrawTint.create("cytavo_fluid_equipment_pipe_" + Integer.toHexString(color),
		RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_CULL)
			.withTexture("Sampler0",DuctEquipmentMeshes.PIPE_TEXTURE)
			.useLightmap()
			.useOverlay()
			.affectsCrumbling()
			.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
			.createRenderSetup(),
		DuctEquipmentPoses.channel(color >>> 16 & 255),
		DuctEquipmentPoses.channel(color >>> 8 & 255),
		DuctEquipmentPoses.channel(color & 255),
		1));
	private DuctEquipmentRenderTypes() {
	}
	/**
	 * Masks off the top byte so colours that differ only in alpha share one cache entry.
	 */
	public static RenderType pipe(int color) { return PIPES.get(color & 16777215); }
}
