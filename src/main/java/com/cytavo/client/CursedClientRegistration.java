package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.render.CursedRealerSimClient;

import java.util.List;

/**
 * Uniform registration point for a batch of CursedLib client subsystems.
 *
 * <p>Each {@code register*} default is a no-op; a subsystem overrides only
 * the categories it has.
 */
public interface CursedClientRegistration {

	/** Every client registration. Adding a subsystem is one line here. */
	List<CursedClientRegistration> ALL = List.of(
			new DfcClientRegistration(),
			new CytavoTorexRegistration(),
			new DigammaFalloutRegistration(),
			new EndothermicRegistration(),
			new PWRClientRegistration(),
			new TurbineClientRegistration(),
			new SlopClientRegistration(),
			new MissileClientRegistration(),
			new CursedRealerSimClient(),
			new CursedDoorClientRegistration(),
			new DuctEquipmentClientRegistration(),
			new AMRifleClientRegistration(),
			new DebugClientRegistration(),
			new FlywheelMaterialRegistration()
	);

	/** Block-entity renderers. */
	default void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar r) {
	}

	/** Entity renderers. */
	default void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar r) {
	}

	/** Flywheel visualizers. */
	default void registerFlywheelVisualizers() {
	}
}
