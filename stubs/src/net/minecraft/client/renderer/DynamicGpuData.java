// Stand-in for Minecraft: net.minecraft.client.renderer.DynamicGpuData, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class DynamicGpuData {
    public GpuBufferSlice writeTransform(Matrix4f modelView) {
        return null;
    }

    public GpuBufferSlice writeTransform(Matrix4f modelView, Matrix4f texture) {
        return null;
    }

    public GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f color, Vector3f offset, Matrix4f texture) {
        return null;
    }
}
