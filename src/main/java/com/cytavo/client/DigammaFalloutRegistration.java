/*
 * Registers a renderer that draws nothing for the digamma fallout rain entity. It adds no block
 * entity renderers or visualizers.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.entity.CursedEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;

public final class DigammaFalloutRegistration implements CursedClientRegistration {
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		registrar.accept(CursedEntities.ENTITY_DIGAMMA_FALLOUT_RAIN.get(), NoopRenderer::new);
	}

	@Override
	public void registerFlywheelVisualizers() {
	}
}
