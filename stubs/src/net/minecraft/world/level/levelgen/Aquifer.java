// Stand-in for Minecraft: net.minecraft.world.level.levelgen.Aquifer, written from the addon's callers.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;

public interface Aquifer {
    /** The density functions of underground water and lava. */
    record Config(DensityFunction barrierNoise, DensityFunction fluidLevelFloodednessNoise,
                  DensityFunction fluidLevelSpreadNoise, DensityFunction lavaNoise,
                  DensityFunction exclusion, DensityFunction surfaceLevel) {
    }
}
