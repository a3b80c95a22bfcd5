// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket, written from the addon's callers.
package net.minecraft.network.protocol.game;

public class ClientboundBlockUpdatePacket {
}
