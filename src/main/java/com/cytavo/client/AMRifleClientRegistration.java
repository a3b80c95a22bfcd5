/*
 * Registers two ways of drawing the AM beam entity: an entity renderer built from BeamRenderer,
 * and a Flywheel visualizer that creates an AMRifleBeamVisual for each beam. It adds no
 * block-entity renderers.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.client.render.BeamRenderer;
import com.cytavo.client.render.flywheel.AMRifleBeamVisual;
import com.cytavo.entity.CursedEntities;

import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;

/** AM rifle beam renderers (entity and Flywheel paths). */
public final class AMRifleClientRegistration implements CursedClientRegistration {

	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar r) {
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar r) {
		r.accept(CursedEntities.ENTITY_AM_BEAM.get(), BeamRenderer::new);
	}

	@Override
	public void registerFlywheelVisualizers() {
		SimpleEntityVisualizer.builder(CursedEntities.ENTITY_AM_BEAM.get())
				.factory(AMRifleBeamVisual::new)
				.apply();
	}
}
