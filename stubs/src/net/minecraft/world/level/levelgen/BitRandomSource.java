// Stand-in for Minecraft: net.minecraft.world.level.levelgen.BitRandomSource, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class BitRandomSource {
}
