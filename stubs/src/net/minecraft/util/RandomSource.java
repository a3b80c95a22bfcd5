// Stand-in for Minecraft: net.minecraft.util.RandomSource, written from the addon's callers.
package net.minecraft.util;

public class RandomSource {
}
