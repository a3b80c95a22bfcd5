/*
 * Client registration hooks that give the annihilation cube entity a no-op renderer, so it draws
 * nothing, and register no block entity renderers or Flywheel visualizers.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.entity.CursedEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;

public final class SlopClientRegistration implements CursedClientRegistration {
	@Override public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {}

	@Override public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		registrar.accept(CursedEntities.ANNIHILATION_CUBE.get(), NoopRenderer::new);
	}

	@Override public void registerFlywheelVisualizers() {}
}
