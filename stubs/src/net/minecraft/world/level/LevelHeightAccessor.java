// Stand-in for Minecraft: net.minecraft.world.level.LevelHeightAccessor, written from the addon's callers.
package net.minecraft.world.level;

public class LevelHeightAccessor {
}
