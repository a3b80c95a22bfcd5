// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.commands.RenderPass, written from the addon's callers.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public interface RenderPass extends AutoCloseable {
    void setPipeline(CompiledRenderPipeline pipeline);

    void setUniform(String name, GpuBuffer buffer);

    void setUniform(String name, GpuBufferSlice slice);

    void setUniform(String name, GpuTextureView texture, GpuSampler sampler);

    void setVertexBuffer(int slot, GpuBufferSlice slice);

    void setIndexBuffer(GpuBuffer buffer, GpuBuffer.IndexType type);

    void enableScissor(int x, int y, int width, int height);

    void disableScissor();

    void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance);

    void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance);

    @Override
    void close();

    record RenderArea(int x, int y, int width, int height) {
    }
}
