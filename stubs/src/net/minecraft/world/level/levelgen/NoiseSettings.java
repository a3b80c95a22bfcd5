// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseSettings, written from the addon's callers.
package net.minecraft.world.level.levelgen;

/** The vertical extent and cell size of noise terrain. */
public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
}
