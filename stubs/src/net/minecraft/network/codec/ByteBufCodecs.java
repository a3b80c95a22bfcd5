// Stand-in for Minecraft: net.minecraft.network.codec.ByteBufCodecs, written from the addon's callers.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
