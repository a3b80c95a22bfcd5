// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket, written from the addon's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The client says it has loaded the level around the player. */
public record ServerboundPlayerLoadedPacket() implements Packet<ServerGamePacketListenerImpl> {
}
