/*
 * Builds and caches one cutout entity render type per texture and scorch level, tinted with the
 * colour PWRWreckColor gives for that scorch.
 */
package com.cytavo.client.render;

import com.cytavo.client.PWRWreckColor;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class PWRWreckRenderTypes {
	private PWRWreckRenderTypes() {}

	private record Key(Identifier texture, int scorch) {}
	private static final RendererReloadCache<Key, RenderType> TYPES = new RendererReloadCache<>(key -> {
		PWRWreckColor.Tint tint = PWRWreckColor.at(key.scorch());
		// Alpha is fixed at 1, so scorch only shifts colour; equal texture and scorch pairs reuse
		// one type through the record key.
		return SourceDrawTint.create(
			"cytavo_pwr_wreck",
			RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT)
				.withTexture("Sampler0", key.texture())
				.useLightmap()
				.useOverlay()
				.affectsCrumbling()
				.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
				.createRenderSetup(),
			tint.red(), tint.green(), tint.blue(), 1);
	});

	public static RenderType get(Identifier texture, int scorch) { return TYPES.get(new Key(texture, scorch)); }
}
