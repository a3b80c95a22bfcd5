// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunk, written from the addon's callers.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
