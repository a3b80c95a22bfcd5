/*
 * Only when the crankshaft mod is loaded, hands FlywheelResources.onInitialize a callback that
 * sets up models for the smoke, fabrication and null visuals and registers warmup variants for
 * control panels, elevators and fuel renderers; otherwise nothing is registered.
 */
package com.cytavo.client;

import com.hbm.client.render.flywheel.FlywheelResources;
import com.hbm.platform.Platform;
import com.cytavo.client.particle.NullVisual;
import com.cytavo.client.render.ElevatorMeshes;
import com.cytavo.client.render.FabricationRenderers;
import com.cytavo.client.render.CytavoFuelRenderers;
import com.cytavo.client.render.RBMKSmokeRenderers;
import com.cytavo.client.render.flywheel.ControlPanelVisual;

public final class FlywheelMaterialRegistration implements CursedClientRegistration {
	@Override
	public void registerFlywheelVisualizers() {
		if (!Platform.isModLoaded("crankshaft")) return;
		FlywheelResources.onInitialize(() -> {
			RBMKSmokeRenderers.initModels();
			FabricationRenderers.initModels();
			NullVisual.initModels();
			ControlPanelVisual.registerWarmupVariants();
			ElevatorMeshes.registerWarmupVariants();
			CytavoFuelRenderers.registerWarmupVariants();
		});
	}
}
