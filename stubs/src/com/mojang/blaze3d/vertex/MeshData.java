// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.vertex.MeshData, written from the addon's callers.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    /**
     * Null here, unlike Minecraft.
     */
    public ByteBuffer vertexBuffer() {
        return null;
    }

    @Override
    public void close() {
    }
}
