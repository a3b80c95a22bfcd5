// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientGamePacketListener, written from the addon's callers.
package net.minecraft.network.protocol.game;

/** The client side of the game protocol. */
public interface ClientGamePacketListener {
}
