// Stand-in for Minecraft: net.minecraft.network.protocol.Packet, written from the addon's callers.
package net.minecraft.network.protocol;

/** A message of the game's protocol, handled by a listener of type T. */
public interface Packet<T> {
}
