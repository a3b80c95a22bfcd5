// Stand-in for Minecraft: net.minecraft.world.level.chunk.status.ChunkStatus, written from the addon's callers.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
}
