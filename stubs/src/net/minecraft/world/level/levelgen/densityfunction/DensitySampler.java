// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensitySampler, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

public interface DensitySampler {
}
