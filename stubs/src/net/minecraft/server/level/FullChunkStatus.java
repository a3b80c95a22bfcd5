// Stand-in for Minecraft: net.minecraft.server.level.FullChunkStatus, written from the addon's callers.
package net.minecraft.server.level;

public class FullChunkStatus {
}
