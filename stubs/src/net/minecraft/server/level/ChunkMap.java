// Stand-in for Minecraft: net.minecraft.server.level.ChunkMap, written from the addon's callers.
package net.minecraft.server.level;

public class ChunkMap {
}
