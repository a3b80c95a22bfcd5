// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientGamePacketListener, written from the addon's callers.
package net.minecraft.network.protocol.game;

public class ClientGamePacketListener {
}
