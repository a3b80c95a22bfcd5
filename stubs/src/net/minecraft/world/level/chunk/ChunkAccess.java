// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkAccess, written from the addon's callers.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
