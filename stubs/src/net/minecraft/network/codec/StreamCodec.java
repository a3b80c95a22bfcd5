// Stand-in for Minecraft: net.minecraft.network.codec.StreamCodec, written from the addon's callers.
package net.minecraft.network.codec;

public class StreamCodec<T, U> {
}
