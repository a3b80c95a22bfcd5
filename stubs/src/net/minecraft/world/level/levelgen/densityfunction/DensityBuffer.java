// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensityBuffer, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

public class DensityBuffer {
}
