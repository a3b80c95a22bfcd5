// Stand-in for Minecraft: net.minecraft.server.level.ServerLevel, written from the addon's callers.
package net.minecraft.server.level;

public class ServerLevel {
}
