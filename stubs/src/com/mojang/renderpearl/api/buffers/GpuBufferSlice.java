// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.buffers.GpuBufferSlice, written from the addon's callers.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override
        void close();
    }
}
