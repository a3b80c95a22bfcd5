// Stand-in for Minecraft: net.minecraft.world.level.biome.BiomeSource, written from the addon's callers.
package net.minecraft.world.level.biome;

public class BiomeSource {
}
