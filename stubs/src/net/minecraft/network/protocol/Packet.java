// Stand-in for Minecraft: net.minecraft.network.protocol.Packet, written from the addon's callers.
package net.minecraft.network.protocol;

public class Packet<T> {
}
