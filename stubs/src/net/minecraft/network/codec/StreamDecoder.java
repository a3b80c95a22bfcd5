// Stand-in for Minecraft: net.minecraft.network.codec.StreamDecoder, written from the addon's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
