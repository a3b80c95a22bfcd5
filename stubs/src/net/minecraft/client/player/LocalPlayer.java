// Stand-in for Minecraft: net.minecraft.client.player.LocalPlayer, written from the addon's callers.
package net.minecraft.client.player;

public class LocalPlayer {
}
