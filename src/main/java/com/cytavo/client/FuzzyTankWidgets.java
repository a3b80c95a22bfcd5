package com.cytavo.client;

import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** Shared widget-collector surface for fluid-template ghost rows. */
public interface FuzzyTankWidgets {
	/** Draw a single tank with the given fluid, or none when {@code fluid} is null. */
	void fuzzy$tank(int x, int y, int w, int h, @Nullable Fluid fluid);
}
