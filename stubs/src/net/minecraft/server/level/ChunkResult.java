// Stand-in for Minecraft: net.minecraft.server.level.ChunkResult, written from the addon's callers.
package net.minecraft.server.level;

public class ChunkResult<T> {
}
