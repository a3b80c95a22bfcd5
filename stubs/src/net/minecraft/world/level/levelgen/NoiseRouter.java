// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseRouter, written from the addon's callers.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;

/** The density functions that shape terrain and climate. */
public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
                          DensityFunction erosion, DensityFunction depth, DensityFunction ridges,
                          DensityFunction chunkSurfaceLevel, DensityFunction finalDensity) {
}
