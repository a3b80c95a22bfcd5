package com.cytavo.items.machine;

import net.minecraft.world.level.material.Fluid;

/**
 * Something that supplies a fuzzy output fluid.
 */
public interface FuzzyFluidProvider {
	/** The fluid this provider outputs. */
	Fluid fuzzyOutput();
}
