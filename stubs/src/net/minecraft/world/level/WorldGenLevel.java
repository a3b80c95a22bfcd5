// Stand-in for Minecraft: net.minecraft.world.level.WorldGenLevel, written from the addon's callers.
package net.minecraft.world.level;

public class WorldGenLevel {
}
