// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientPacketListener, written from the callers (Fabric's ClientPlayConnectionEvents).
package net.minecraft.client.multiplayer;

/** Client only: the client's connection to a server. */
public class ClientPacketListener {
}
