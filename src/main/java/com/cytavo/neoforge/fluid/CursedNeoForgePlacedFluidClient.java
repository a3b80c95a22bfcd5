/*
 * Registers one client fluid model per placed finite fluid, using the still and flowing textures
 * named in its spec. The remaining three model arguments are null. Each handle is resolved here,
 * so the fluids must be registered before this event fires.
 */
package com.cytavo.neoforge.fluid;

import com.hbm.registration.RegistryHandle;
import com.cytavo.blocks.fluid.CursedFiniteFluid;
import com.cytavo.inventory.fluid.CursedPlacedFluids;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;

public final class CursedNeoForgePlacedFluidClient {
	private CursedNeoForgePlacedFluidClient() {
	}

	public static void register(RegisterFluidModelsEvent event) {
		for (RegistryHandle<? extends CursedFiniteFluid> fluid : CursedPlacedFluids.FINITE_FLUIDS) {
			CursedFiniteFluid spec = fluid.get();
			event.register(
				new FluidModel.Unbaked(
					new Material(spec.spec().still(), true),
					new Material(spec.spec().flowing(), true),
					null,
					null,
					null
				),
				spec
			);
		}
	}
}
