package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.platform.Platform;
import com.cytavo.client.render.CytavoTorexClient;
import com.cytavo.client.render.CytavoTorexRenderer;
import com.cytavo.client.render.flywheel.CytavoTorexVisual;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.CytavoTorexEntity;

import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;

/// The Cursed torex's client-side draw, for both rendering paths: its entity renderer always, and
/// its Flywheel visual when crankshaft is loaded.
public final class CytavoTorexRegistration implements CursedClientRegistration {
	/**
	 * This registration has no block entities, so nothing is registered.
	 */
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
		// Nothing block-anchored.
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		// The entity renderer is registered whether or not Flywheel visuals are.
		registrar.accept(CursedEntities.ENTITY_CURSED_TOREX.get(), CytavoTorexRenderer::new);
		// The torex's client hooks: the blast front reaching the player, and the far terrain.
		CytavoTorexEntity.CLIENT_TICK = CytavoTorexClient::tick;
		CytavoTorexEntity.CLIENT_SURFACE = CytavoTorexClient::surface;
	}

	@Override
	public void registerFlywheelVisualizers() {
		// The Flywheel visual is registered only when crankshaft is loaded.
		if (!Platform.isModLoaded("crankshaft"))
			return;

		SimpleEntityVisualizer.builder(CursedEntities.ENTITY_CURSED_TOREX.get()).factory(CytavoTorexVisual::new).apply();
	}
}
