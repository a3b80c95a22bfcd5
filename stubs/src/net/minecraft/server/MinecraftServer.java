// Stand-in for Minecraft: net.minecraft.server.MinecraftServer, written from the addon's callers.
package net.minecraft.server;

public class MinecraftServer {
}
