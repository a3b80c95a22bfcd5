// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.vertex.ByteBufferBuilder, written from the addon's callers.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    /**
     * Ignores the size and allocates nothing.
     */
    public static ByteBufferBuilder exactlySized(int size) {
        return new ByteBufferBuilder();
    }

    @Override
    public void close() {
    }
}
