// Stand-in for Minecraft: net.minecraft.world.level.ChunkPos, written from the addon's callers.
package net.minecraft.world.level;

public class ChunkPos {
}
