// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.systems.RenderSystem, written from the addon's callers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import net.minecraft.client.renderer.DynamicGpuData;
import org.joml.Matrix4fStack;

/**
 * Every getter here gives null and every setter does nothing, unlike Minecraft, which returns the
 * live device, pipelines, buffers and render state.
 */
public class RenderSystem {
    /**
     * Checks nothing here, unlike Minecraft, which throws when this is called off the render
     * thread.
     */
    public static void assertOnRenderThread() {
    }

    public static GpuDevice getDevice() {
        return null;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return null;
    }

    public static void bindDefaultUniforms(RenderPass pass) {
    }

    public static SamplerCache getSamplerCache() {
        return null;
    }

    public static DynamicGpuData getDynamicUniforms() {
        return null;
    }

    public static Matrix4fStack getModelViewStack() {
        return null;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return null;
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        return null;
    }

    public static ProjectionType getProjectionType() {
        return null;
    }

    public static void setProjectionMatrix(GpuBufferSlice buffer, ProjectionType type) {
    }

    public static GpuBufferSlice getShaderLights() {
        return null;
    }

    public static void setShaderLights(GpuBufferSlice buffer) {
    }

    public static GpuBufferSlice getShaderFog() {
        return null;
    }

    public static ScissorState getScissorStateForRenderTypeDraws() {
        return null;
    }

    public static void enableScissorForRenderTypeDraws(int x, int y, int width, int height) {
    }

    public static void disableScissorForRenderTypeDraws() {
    }

    public static class AutoStorageIndexBuffer {
        public GpuBuffer getBuffer(int indexCount) {
            return null;
        }

        public GpuBuffer.IndexType type() {
            return null;
        }
    }

    public static class SamplerCache {
        public GpuSampler getRepeat(FilterMode filter) {
            return null;
        }

        public GpuSampler getClampToEdge(FilterMode filter) {
            return null;
        }

        public GpuSampler getClampToEdge(FilterMode filter, boolean mipmaps) {
            return null;
        }
    }
}
