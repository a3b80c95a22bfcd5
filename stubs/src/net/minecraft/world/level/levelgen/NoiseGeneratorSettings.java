// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseGeneratorSettings, written from the addon's callers.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.Optional;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

/** The settings of a noise chunk generator. */
public record NoiseGeneratorSettings(NoiseSettings noiseSettings, BlockState defaultBlock, BlockState defaultFluid,
                                     NoiseRouter noiseRouter, MaterialRule materialRule,
                                     List<Climate.ParameterPoint> spawnTarget, int seaLevel,
                                     boolean disableMobGeneration, Optional<Aquifer.Config> aquifers,
                                     boolean useLegacyRandomSource, DebugFunctions debugFunctions) {
    /** A density function shown under a label in debug views. */
    public record DebugFunctionEntry(String label, DensityFunction function) {
    }

    public record DebugFunctions(List<DebugFunctionEntry> functions) {
    }
}
