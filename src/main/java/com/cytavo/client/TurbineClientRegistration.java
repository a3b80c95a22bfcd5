/*
 * Registers TurbineRenderer for the modular turbine component, fluid port and flywheel block
 * entities. When the crankshaft mod is loaded, it also builds Flywheel visualizers with
 * TurbineVisual for the same three types. Those visualizers skip vanilla rendering for every
 * instance, and no entity renderers are added.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.TurbineRenderer;
import com.cytavo.client.render.flywheel.TurbineVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

public final class TurbineClientRegistration implements CursedClientRegistration {
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
		registrar.accept(CursedBlockEntities.MODULAR_TURBINE_COMPONENT.get(), TurbineRenderer::new);
		registrar.accept(CursedBlockEntities.MODULAR_TURBINE_FLUID_PORT.get(), TurbineRenderer::new);
		registrar.accept(CursedBlockEntities.MODULAR_TURBINE_FLYWHEEL.get(), TurbineRenderer::new);
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {}

	@Override
	public void registerFlywheelVisualizers() {
		// Without crankshaft, only the TurbineRenderer registrations above apply.
		if (!Platform.isModLoaded("crankshaft")) return;
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.MODULAR_TURBINE_COMPONENT.get())
				.factory(TurbineVisual::new).skipVanillaRender(entity -> true).apply();
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.MODULAR_TURBINE_FLUID_PORT.get())
				.factory(TurbineVisual::new).skipVanillaRender(entity -> true).apply();
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.MODULAR_TURBINE_FLYWHEEL.get())
				.factory(TurbineVisual::new).skipVanillaRender(entity -> true).apply();
	}
}
