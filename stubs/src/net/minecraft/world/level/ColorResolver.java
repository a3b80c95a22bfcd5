// Stand-in for Minecraft: net.minecraft.world.level.ColorResolver, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

/** Picks a tint colour for a biome at a position (grass, foliage, water). */
@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
