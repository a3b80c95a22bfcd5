// Stand-in for Minecraft: net.minecraft.network.RegistryFriendlyByteBuf, written from the addon's callers.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
