/*
 * Supplies two ways to draw the control block entity. One is a per-frame renderer provider built
 * from the PWRControlRenderer constructor. The other is a retained Flywheel visualizer registered
 * for the LWR_CONTROL block entity type.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.flywheel.PWRControlVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class PWRControlRenderers {
	private PWRControlRenderers() {
	}

	public static BlockEntityRendererProvider<PWRControlBlockEntity, PWRControlRenderer.State> nativeRenderer() {
		return PWRControlRenderer::new;
	}

	/**
	 * The skip predicate returns true for every block entity, so the vanilla renderer is skipped
	 * for all instances this visualizer handles.
	 */
	public static void registerRetained() {
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.LWR_CONTROL.get())
			.factory(PWRControlVisual::new)
			.skipVanillaRender(control -> true)
			.apply();
	}
}
