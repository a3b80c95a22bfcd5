// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayer, written from the addon's callers.
package net.minecraft.server.level;

public class ServerPlayer {
}
