/*
 * Holds the registry handles for five cursed particle types, each built by a supplier as an
 * anonymous SimpleParticleType subclass.
 */
package com.cytavo.particle;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import net.minecraft.core.particles.SimpleParticleType;

public final class CursedParticles {
	/**
	 * Passing false to SimpleParticleType means these particles do not override the client's
	 * particle limit setting.
	 */
	public static final RegistryHandle<SimpleParticleType> ACID_CLOUD = Registrar.registerParticleType("cytavo:acid_cloud", () -> new SimpleParticleType(false) {});
	public static final RegistryHandle<SimpleParticleType> BALEFIRE = Registrar.registerParticleType("cytavo:balefire", () -> new SimpleParticleType(false) {});
	public static final RegistryHandle<SimpleParticleType> BALEFIRE_LAVA = Registrar.registerParticleType("cytavo:balefire_lava", () -> new SimpleParticleType(false) {});
	public static final RegistryHandle<SimpleParticleType> FIRE_K = Registrar.registerParticleType("cytavo:fire_k", () -> new SimpleParticleType(false) {});
	public static final RegistryHandle<SimpleParticleType> FIRE_LAVA_K = Registrar.registerParticleType("cytavo:fire_lava_k", () -> new SimpleParticleType(false) {});

	private CursedParticles() {}

	/**
	 * The method body is empty, but calling it loads the class, which runs the static initializers
	 * and so registers all five particle types.
	 */
	public static void init() {}
}
