// Stand-in for Minecraft: net.minecraft.network.codec.StreamEncoder, written from the addon's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
