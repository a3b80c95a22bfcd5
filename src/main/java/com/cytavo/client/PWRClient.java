package com.cytavo.client;

import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRFuelBlockEntity;
import com.cytavo.client.render.PWRBobbleFigure;
import com.cytavo.client.render.RBMKSmokeRenderers;
import com.cytavo.client.sound.PWRControlAudio;
import com.cytavo.client.sound.PWRFuelAudio;

/// Client-only wiring for the Cytavo PWR.
///
/// {@link #initialize()} fills the block entities' audio seams with this package's players and
/// registers the visuals.
public final class PWRClient {
	private PWRClient() {
	}

	/**
	 * Sets the static audio factories that the block entities use to build their own players, then
	 * registers the client visuals.
	 */
	public static void initialize() {
		PWRControlBlockEntity.CLIENT_AUDIO = PWRControlAudio::new;
		PWRFuelBlockEntity.CLIENT_AUDIO = PWRFuelAudio::new;
		PWRBobbleFigure.register();
		PWRDebrisEffects.register();
		RBMKSmokeRenderers.initialize();
	}
}
