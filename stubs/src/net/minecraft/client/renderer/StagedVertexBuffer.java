// Stand-in for Minecraft: net.minecraft.client.renderer.StagedVertexBuffer, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

public class StagedVertexBuffer {
    public ExecuteInfo getExecuteInfo(Draw draw) {
        return null;
    }

    public static class Draw {
    }

    public record ExecuteInfo(GpuBuffer vertexBuffer, GpuBuffer indexBuffer, GpuBuffer.IndexType indexType,
            int indexCount, int firstIndex, int baseVertex) {
    }
}
