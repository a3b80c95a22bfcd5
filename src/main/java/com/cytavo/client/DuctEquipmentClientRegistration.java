/*
 * Registers the gauge and valve block entities with DuctEquipmentRenderer. When the "crankshaft"
 * mod is loaded, it also registers them with Flywheel visuals built from DuctEquipmentVisual.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.DuctEquipmentRenderer;
import com.cytavo.client.render.flywheel.DuctEquipmentVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

public final class DuctEquipmentClientRegistration implements CursedClientRegistration {
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
		registrar.accept(CursedBlockEntities.FLUID_DUCT_GAUGE.get(), DuctEquipmentRenderer::new);
		registrar.accept(CursedBlockEntities.FLUID_DUCT_VALVE.get(), DuctEquipmentRenderer::new);
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
	}

	@Override
	public void registerFlywheelVisualizers() {
		if (!Platform.isModLoaded("crankshaft")) return;
		// skipVanillaRender returns true for every instance. Once the visualizer is in place, the
		// block entity renderer registered above is skipped in favour of the visual.
		SimpleBlockEntityVisualizer
			.builder(CursedBlockEntities.FLUID_DUCT_GAUGE.get())
			.factory(DuctEquipmentVisual::new)
			.skipVanillaRender(be -> true)
			.apply();
		SimpleBlockEntityVisualizer
			.builder(CursedBlockEntities.FLUID_DUCT_VALVE.get())
			.factory(DuctEquipmentVisual::new)
			.skipVanillaRender(be -> true)
			.apply();
	}
}
