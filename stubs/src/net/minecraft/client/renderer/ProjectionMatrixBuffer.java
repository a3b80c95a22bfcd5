// Stand-in for Minecraft: net.minecraft.client.renderer.ProjectionMatrixBuffer, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

public class ProjectionMatrixBuffer implements AutoCloseable {
    public ProjectionMatrixBuffer(String label) {
    }

    /**
     * Null here; Minecraft uploads the projection's matrix.
     */
    public GpuBufferSlice getBuffer(Projection projection) {
        return null;
    }

    @Override
    public void close() {
    }
}
