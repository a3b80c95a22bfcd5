// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.buffers.GpuBuffer, written from the addon's callers.
package com.mojang.renderpearl.api.buffers;

public abstract class GpuBuffer implements AutoCloseable {
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, 0);
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        return null;
    }

    @Override
    public void close() {
    }

    public enum IndexType {
        SHORT,
        INT
    }
}
