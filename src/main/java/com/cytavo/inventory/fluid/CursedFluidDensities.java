package com.cytavo.inventory.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.cytavo.blocks.fluid.CursedFiniteFluid;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Resolves the density of any fluid: this mod's fluids from their spec, vanilla water as 1000 and lava as 3000, and
 * other fluids from explicit registrations or the installed fallback.
 */
public final class CursedFluidDensities {
	/**
	 * Sentinel value. register rejects it, so it is never stored as an explicit density.
	 */
	public static final int UNKNOWN = Integer.MAX_VALUE;

	private static final Map<Fluid, Integer> FOREIGN = new IdentityHashMap<>();

	private CursedFluidDensities() {
	}

	/**
	 * Registers an explicit density for a foreign fluid; registering a different value for the same fluid throws.
	 */
	public static void register(Fluid fluid, int density) {
		if (density == UNKNOWN || fluid == Fluids.EMPTY) throw new IllegalArgumentException("Invalid explicit fluid density");
		Integer previous = FOREIGN.putIfAbsent(fluid, density);
		// Unboxes before comparing, so re-registering the same value is a no-op.
		if (previous != null && previous != density) throw new IllegalStateException("Conflicting explicit foreign fluid density");
	}

	public static int of(Fluid fluid) {
		// Checks run in order: this mod's fluids, vanilla water and lava, then explicit and
		// fallback. So an explicit registration can never override the first two.
		if (fluid instanceof CursedFiniteFluid finite) return finite.spec().density();
		if (fluid instanceof ClassicFluid classic) return classic.spec().density();
		if (fluid == Fluids.WATER || fluid == Fluids.FLOWING_WATER) return 1000;
		if (fluid == Fluids.LAVA || fluid == Fluids.FLOWING_LAVA) return 3000;
		Integer explicit = FOREIGN.get(fluid);
		if (explicit != null) return explicit;
		// Needs CursedFiniteFluidRegistry.install first; otherwise it throws NullPointerException.
		return CursedFiniteFluidRegistry.foreignDensity(fluid);
	}
}
