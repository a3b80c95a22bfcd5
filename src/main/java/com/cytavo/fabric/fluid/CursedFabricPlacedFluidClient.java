/*
 * Registers a fluid renderer for each finite fluid in the placed-fluid list. Each renderer is an
 * unbaked fluid model built from the still and flowing textures named in that fluid's spec.
 */
package com.cytavo.fabric.fluid;

import com.hbm.registration.RegistryHandle;
import com.cytavo.blocks.fluid.CursedFiniteFluid;
import com.cytavo.inventory.fluid.CursedPlacedFluids;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;

public final class CursedFabricPlacedFluidClient {
	private CursedFabricPlacedFluidClient() {
	}

	public static void initialize() {
		for (RegistryHandle<? extends CursedFiniteFluid> entry
				: CursedPlacedFluids.FINITE_FLUIDS) {
			CursedFiniteFluid fluid = entry.get();
			// Only the still and flowing materials are supplied; the model's remaining two slots
			// are passed as null.
			FluidRenderingRegistry.register(
					fluid,
					new FluidModel.Unbaked(
							new Material(fluid.spec().still(), true),
							new Material(fluid.spec().flowing(), true),
							null,
							null
					)
			);
		}
	}
}
