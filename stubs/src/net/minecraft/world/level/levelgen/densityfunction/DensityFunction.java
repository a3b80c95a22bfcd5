// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensityFunction, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

public interface DensityFunction {
}
