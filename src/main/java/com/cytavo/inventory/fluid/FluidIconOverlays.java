/*
 * Picks an isotope overlay model for a fluid: ORANGE for CursedFluids.uf6U233(), LIME for
 * CursedFluids.uf6U235().
 */
package com.cytavo.inventory.fluid;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class FluidIconOverlays {
	public static final Identifier ORANGE = Identifier.parse("cytavo:fluid_icon_isotope_orange");
	public static final Identifier LIME = Identifier.parse("cytavo:fluid_icon_isotope_lime");

	private FluidIconOverlays() { }

	/**
	 * Compares by reference against those two fluids, and every other fluid yields null, meaning
	 * no overlay.
	 */
	public static @Nullable Identifier model(Fluid fluid) {
		return fluid == CursedFluids.uf6U233() ? ORANGE
				: fluid == CursedFluids.uf6U235() ? LIME
				: null;
	}
}
