/*
 * Connects the door block entities and the rainbow entity to their client renderers and, when the
 * crankshaft mod is loaded, to Flywheel visuals that take over their drawing. The renderer methods
 * give each type a factory through the registrar. registerFlywheelVisualizers builds one
 * visualizer per type, and each one's skipVanillaRender predicate returns true, so while the
 * visual is active the plain renderer is bypassed for every instance.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.client.render.DoorGenericRenderer;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.CursedDoorRenderer;
import com.cytavo.client.render.RainbowRenderer;
import com.cytavo.client.render.flywheel.CursedDoorVisual;
import com.cytavo.client.render.flywheel.RainbowVisual;
import com.cytavo.client.render.flywheel.ReactorDoorVisual;
import com.cytavo.entity.CursedEntities;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

/// Registers door and rainbow renderers and their Flywheel visualizers.
public final class CursedDoorClientRegistration implements CursedClientRegistration {
	@Override public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
		registrar.accept(CursedBlockEntities.DOOR.get(), context -> new CursedDoorRenderer());
		// The reactor door reuses the shared generic door renderer, and the raw
		// BlockEntityRenderer cast lets it be returned for this block entity type.
		registrar.accept(CursedBlockEntities.REACTOR_DOOR.get(), context -> (BlockEntityRenderer)new DoorGenericRenderer());
	}
	@Override public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		registrar.accept(CursedEntities.ENTITY_RAINBOW.get(), RainbowRenderer::new);
	}
	@Override public void registerFlywheelVisualizers() {
		// Without crankshaft none of the visualizer builders run, so the renderers registered
		// above are the only drawing path.
		if (!Platform.isModLoaded("crankshaft")) return;
		SimpleEntityVisualizer.builder(CursedEntities.ENTITY_RAINBOW.get())
				.factory(RainbowVisual::new)
				.skipVanillaRender(entity -> true)
				.apply();
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.DOOR.get())
				.factory(CursedDoorVisual::new)
				.skipVanillaRender(entity -> true)
				.apply();
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.REACTOR_DOOR.get())
				.factory(ReactorDoorVisual::new)
				.skipVanillaRender(entity -> true)
				.apply();
	}
}
