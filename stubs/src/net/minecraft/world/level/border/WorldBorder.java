// Stand-in for Minecraft: net.minecraft.world.level.border.WorldBorder, written from the addon's callers.
package net.minecraft.world.level.border;

public class WorldBorder {
}
