// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensityFunctions, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

public class DensityFunctions {
    public static class HolderHolder {
    }
}
