// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunkSection, written from the addon's callers.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
