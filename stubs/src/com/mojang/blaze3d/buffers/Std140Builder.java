// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.buffers.Std140Builder, written from the addon's callers.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public ByteBuffer get() {
        return buffer;
    }

    /**
     * Writes nothing, unlike Minecraft, which puts the four floats into the buffer.
     */
    public Std140Builder putVec4(float x, float y, float z, float w) {
        return this;
    }
}
