/*
 * Registers the client renderer for the test black hole block entity and, when crankshaft is
 * loaded, a Flywheel visual that replaces it. It registers no entity renderers.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.DebugBlackholeRenderer;
import com.cytavo.client.render.flywheel.DebugBlackholeVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

public final class DebugClientRegistration implements CursedClientRegistration {
	@Override public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
		registrar.accept(CursedBlockEntities.TEST_BLACKHOLE_RENDER.get(), context -> new DebugBlackholeRenderer());
	}

	@Override public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {}

	@Override public void registerFlywheelVisualizers() {
		// The skipVanillaRender predicate returns true for every instance, so while the visual is
		// active DebugBlackholeRenderer is bypassed.
		if (Platform.isModLoaded("crankshaft"))
			SimpleBlockEntityVisualizer.builder(CursedBlockEntities.TEST_BLACKHOLE_RENDER.get())
					.factory(DebugBlackholeVisual::new)
					.skipVanillaRender(entity -> true)
					.apply();
	}
}
