// Stand-in for Minecraft: net.minecraft.world.level.biome.BiomeResolver, written from the addon's callers.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** Gives the biome at a quart position (block coordinates divided by 4). */
@FunctionalInterface
public interface BiomeResolver {
    /**
     * Minecraft's resolver also takes a Climate.Sampler on each call.
     */
    Holder<Biome> getNoiseBiome(int x, int y, int z);
}
