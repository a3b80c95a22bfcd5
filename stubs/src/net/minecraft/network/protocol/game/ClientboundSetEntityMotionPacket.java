// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket, written from the addon's callers.
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityMotionPacket {
}
