// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundSoundEntityPacket, written from the addon's callers.
package net.minecraft.network.protocol.game;

public class ClientboundSoundEntityPacket {
}
