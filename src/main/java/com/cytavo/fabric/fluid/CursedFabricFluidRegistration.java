/*
 * Fabric side of finite-fluid registration. initialize installs a factory instance in the shared
 * registry, together with a function that returns Integer.MAX_VALUE for any spec. The registry
 * then calls register or registerClassic. Both paths first add the fluids to the game's registries
 * and then attach transfer-API attributes built from the spec, so name, temperature, viscosity and
 * buoyancy queries return fixed values. The private constructor means instances come only from
 * initialize.
 */
package com.cytavo.fabric.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blocks.fluid.CursedFiniteFluid;
import com.cytavo.inventory.fluid.CursedFiniteFluidRegistry;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributeHandler;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class CursedFabricFluidRegistration implements CursedFiniteFluidRegistry.Factory {
	private CursedFabricFluidRegistration() {
	}

	public static void initialize() {
		CursedFiniteFluidRegistry.install(
				new CursedFabricFluidRegistration(),
				spec -> Integer.MAX_VALUE
		);
	}

	@Override
	public RegistryHandle<? extends CursedFiniteFluid> register(
			String id,
			CursedFiniteFluid.Spec spec
	) {
		Identifier registryId = Identifier.parse(id);
		CursedFiniteFluid fluid = Registry.register(
				BuiltInRegistries.FLUID,
				registryId,
				new CursedFiniteFluid(spec)
		);
		attributes(
				fluid,
				spec.density(),
				spec.viscosity(),
				spec.temperature(),
				spec.languageKey()
		);
		return RegistryHandle.bound(registryId, fluid);
	}

	@Override
	public ClassicFluid.Pair registerClassic(
			String id,
			ClassicFluid.Spec spec,
			int viscosity,
			int temperature,
			String languageKey
	) {
		// The registrar builds both a source fluid and a flowing fluid. Transfer-API attributes
		// are registered per fluid, not per pair, so each of the two gets the same values.
		ClassicFluid.Pair pair = Registrar.registerClassicFluid(id, spec);
		attributes(
				pair.source().get(),
				spec.density(),
				viscosity,
				temperature,
				languageKey
		);
		attributes(
				pair.flowing().get(),
				spec.density(),
				viscosity,
				temperature,
				languageKey
		);
		return pair;
	}

	private static void attributes(
			net.minecraft.world.level.material.Fluid fluid,
			int density,
			int viscosity,
			int temperature,
			String languageKey
	) {
		// The anonymous handler captures the arguments, so every variant of this fluid reports the
		// same values whatever its components or level.
		FluidVariantAttributes.register(
				fluid,
				new FluidVariantAttributeHandler() {
					@Override
					public Component getName(FluidVariant fluidVariant) {
						return Component.translatable(languageKey);
					}

					@Override
					public int getTemperature(FluidVariant fluidVariant) {
						return temperature;
					}

					@Override
					public int getViscosity(
							FluidVariant fluidVariant,
							@Nullable Level ignored
					) {
						return viscosity;
					}

					@Override
					public boolean isLighterThanAir(FluidVariant fluidVariant) {
						// Only a negative density counts as lighter than air; zero and positive
						// densities do not.
						return density < 0;
					}
				}
		);
	}
}
