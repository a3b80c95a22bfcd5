package com.cytavo.client.render;

import com.cytavo.blockentity.machine.BMPowerBoxBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.flywheel.BMPowerBoxVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Renderer entrypoints for BM Power Box: a vanilla block-entity renderer and a
 * Flywheel {@link BMPowerBoxVisual}.
 */
public final class BMPowerBoxRenderers {
	private BMPowerBoxRenderers() {
	}

	/** Provider for the vanilla block-entity renderer. */
	public static BlockEntityRendererProvider<BMPowerBoxBlockEntity, BMPowerBoxRenderer.State> nativeRenderer() {
		// The renderer's constructor takes the provider context, so a constructor reference is
		// enough to act as the provider.
		return BMPowerBoxRenderer::new;
	}

	/** Registers the Flywheel visualizer. */
	public static void registerRetained() {
		// The block-entity type is looked up through get() only when this method runs, not when
		// the class loads.
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.BM_POWER_BOX.get())
				.factory(BMPowerBoxVisual::new)
				.apply();
	}
}
