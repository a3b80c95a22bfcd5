// Stand-in for Minecraft: net.minecraft.client.player.AbstractClientPlayer, written from the addon's callers.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
