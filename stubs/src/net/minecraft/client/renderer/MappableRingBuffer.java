// Stand-in for Minecraft: net.minecraft.client.renderer.MappableRingBuffer, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import java.util.function.Supplier;

public class MappableRingBuffer implements AutoCloseable {
    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
    }

    /**
     * Null here; Minecraft returns the current slot's buffer.
     */
    public GpuBuffer currentBuffer() {
        return null;
    }

    public void rotate() {
    }

    @Override
    public void close() {
    }
}
