// Stand-in for Minecraft: net.minecraft.world.level.biome.MultiNoiseBiomeSource, written from the addon's callers.
package net.minecraft.world.level.biome;

public class MultiNoiseBiomeSource {
}
