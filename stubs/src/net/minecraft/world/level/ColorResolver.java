// Stand-in for Minecraft: net.minecraft.world.level.ColorResolver, written from the addon's callers.
package net.minecraft.world.level;

/** Picks a tint colour for a biome at a position (grass, foliage, water). */
public interface ColorResolver {
}
