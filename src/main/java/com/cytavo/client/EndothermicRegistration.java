/*
 * Registers renderers that draw nothing for the endothermic blast entity and the endothermic
 * fallout rain entity. The block entity and Flywheel visualizer hooks are left empty.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.entity.CursedEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;

public final class EndothermicRegistration implements CursedClientRegistration {
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		// Neither entity has a model; both render nothing.
		registrar.accept(CursedEntities.ENTITY_ENDOTHERMIC_BLAST.get(), NoopRenderer::new);
		registrar.accept(CursedEntities.ENTITY_ENDOTHERMIC_FALLOUT_RAIN.get(), NoopRenderer::new);
	}

	@Override
	public void registerFlywheelVisualizers() {
	}
}
