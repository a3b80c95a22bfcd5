/*
 * Registers client drawing for the PWR. The control block entity's renderer and the debris
 * entity's renderer are always registered; with crankshaft loaded, the control rods' retained
 * rendering and a Flywheel debris visual are added.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.PWRControlRenderers;
import com.cytavo.client.render.PWRDebrisRenderer;
import com.cytavo.client.render.flywheel.PWRDebrisVisual;
import com.cytavo.entity.CursedEntities;

import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;

public final class PWRClientRegistration implements CursedClientRegistration {
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
		registrar.accept(CursedBlockEntities.LWR_CONTROL.get(), PWRControlRenderers.nativeRenderer());
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		registrar.accept(CursedEntities.ENTITY_LWR_DEBRIS.get(), PWRDebrisRenderer::new);
	}

	@Override
	public void registerFlywheelVisualizers() {
		// Returning here skips both the retained control-rod registration and the debris visual.
		if (!Platform.isModLoaded("crankshaft"))
			return;

		PWRControlRenderers.registerRetained();
		SimpleEntityVisualizer.builder(CursedEntities.ENTITY_LWR_DEBRIS.get()).factory(PWRDebrisVisual::new).apply();
	}
}
