/*
 * Client registration for the realer-sim RBMK block entity attaches an RBMKFuelRodRenderer,
 * registers no entity renderers, and adds the fuel glow Flywheel visual only when the crankshaft
 * mod is present.
 */
package com.cytavo.client.render;

import com.hbm.client.ClientRegistry;
import com.hbm.client.render.RBMKFuelRodRenderer;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CursedClientRegistration;
import com.cytavo.client.render.flywheel.RBMKFuelGlowVisual;

public final class CursedRealerSimClient implements CursedClientRegistration {
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar output) {
		// The renderer factory ignores its context and builds a new renderer on each call.
		output.accept(CursedBlockEntities.RBMK_REALERSIM.get(), context -> new RBMKFuelRodRenderer());
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar output) {
	}

	@Override
	public void registerFlywheelVisualizers() {
		// The guard skips RBMKFuelGlowVisual registration entirely when that mod is absent.
		if (Platform.isModLoaded("crankshaft"))
			RBMKFuelGlowVisual.register();
	}
}
