// Stand-in for Minecraft: net.minecraft.server.network.ServerGamePacketListenerImpl, written from the addon's callers.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
