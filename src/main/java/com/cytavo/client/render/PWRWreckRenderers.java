/*
 * Wires the wreck block entity into the client: a constructor reference for the native renderer,
 * start-up registration of tint instance types and particles, and a Flywheel visualizer.
 */
package com.cytavo.client.render;

import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.PWRWreckParticles;
import com.cytavo.client.render.flywheel.PWRWreckVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class PWRWreckRenderers {
	private PWRWreckRenderers() {}

	public static BlockEntityRendererProvider<PWRWreckBlockEntity, PWRWreckRenderer.State> nativeRenderer() {
		return PWRWreckRenderer::new;
	}

	public static void initializeClient() {
		SourceFloatTintInstance.initTypes();
		PWRWreckParticles.register();
	}

	public static void registerRetained() {
		// The skip predicate always returns true, so vanilla rendering never runs for entities
		// this visualizer handles.
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.LWRWRECK.get()).factory(PWRWreckVisual::new)
			.skipVanillaRender(block -> true).apply();
	}
}
