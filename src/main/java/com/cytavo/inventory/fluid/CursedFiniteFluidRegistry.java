package com.cytavo.inventory.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blocks.fluid.CursedFiniteFluid;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.material.Fluid;

/**
 * Entry point for registering world fluids through a factory installed once at startup.
 */
public final class CursedFiniteFluidRegistry {
	/**
	 * Null until install. Every call before that throws NullPointerException.
	 */
	private static Factory factory;
	private static ToIntFunction<Fluid> foreignDensity;

	private CursedFiniteFluidRegistry() {
	}

	/**
	 * Installs the registrar and the fallback density lookup for foreign fluids. May only be called once.
	 */
	public static void install(Factory value, ToIntFunction<Fluid> density) {
		// A second install throws, even with the same factory. A null factory leaves the registrar
		// uninstalled, so a later install is still accepted.
		if (factory != null) throw new IllegalStateException("Cursed world-fluid registrar is already installed");
		factory = value;
		foreignDensity = density;
	}

	public static RegistryHandle<? extends CursedFiniteFluid> register(
			String id,
			CursedFiniteFluid.Spec spec
	) {
		return factory.register(id, spec);
	}

	public static ClassicFluid.Pair registerClassic(
			String id,
			ClassicFluid.Spec spec,
			int viscosity,
			int temperature,
			String descriptionId
	) {
		return factory.registerClassic(id, spec, viscosity, temperature, descriptionId);
	}

	/** Fallback density for fluids not known to this mod. */
	static int foreignDensity(Fluid fluid) {
		return foreignDensity.applyAsInt(fluid);
	}

	public interface Factory {
		RegistryHandle<? extends CursedFiniteFluid> register(String id, CursedFiniteFluid.Spec spec);

		ClassicFluid.Pair registerClassic(
				String id,
				ClassicFluid.Spec spec,
				int viscosity,
				int temperature,
				String descriptionId
		);
	}
}
