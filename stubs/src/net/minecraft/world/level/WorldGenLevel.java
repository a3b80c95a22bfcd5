// Stand-in for Minecraft: net.minecraft.world.level.WorldGenLevel, written from the addon's callers.
package net.minecraft.world.level;

/** The level view that world generation writes into. */
public interface WorldGenLevel extends ServerLevelAccessor {
}
