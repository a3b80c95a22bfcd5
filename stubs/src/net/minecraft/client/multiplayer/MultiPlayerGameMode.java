// Stand-in for Minecraft: net.minecraft.client.multiplayer.MultiPlayerGameMode, written from the addon's callers.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
