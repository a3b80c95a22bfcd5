/*
 * Fixed sprite identifiers for fluids without their own textures.
 */
package com.cytavo.inventory.fluid;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Default fluid sprites for gases, liquids and viscous liquids.
 */
public final class CursedNativeFluidSprites {
	public static final Identifier GAS = Identifier.parse("cytavo:block/forgefluid/gas_default");
	public static final Identifier LIQUID = Identifier.parse("cytavo:block/forgefluid/fluid_default_still");
	public static final Identifier VISCOUS = Identifier.parse("cytavo:block/forgefluid/fluid_viscous_default_still");
	/**
	 * Immutable list in the order gas, liquid, viscous.
	 */
	public static final List<Identifier> ALL = List.of(GAS, LIQUID, VISCOUS);

	private CursedNativeFluidSprites() {
	}
}
