package com.cytavo.client.render;

import com.cytavo.blockentity.machine.storage.RackBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.flywheel.RackVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Provides both rack renderers: a native block entity renderer and a Flywheel visual.
 */
public final class RackRenderers {
	private RackRenderers() {}

	public static BlockEntityRendererProvider<RackBlockEntity, RackRenderer.State> nativeRenderer() {
		return RackRenderer::new;
	}

	public static void registerRetained() {
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.SELLACITY_RACK.get())
			.factory(RackVisual::new)
			.skipVanillaRender(rack -> true)
			.apply();
	}
}
