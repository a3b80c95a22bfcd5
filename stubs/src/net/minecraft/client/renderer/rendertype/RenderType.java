// Stand-in for Minecraft: net.minecraft.client.renderer.rendertype.RenderType, written from the addon's callers.
package net.minecraft.client.renderer.rendertype;

import com.cytavo.client.render.SourceDrawTint;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.DynamicGpuData;
import org.joml.Matrix4f;

/**
 * Implements the addon's duck SourceDrawTint (MixinRenderType supplies the body on a client);
 * writeDynamicTransforms holds the DynamicGpuData.writeTransform call that mixin redirects.
 */
public class RenderType implements SourceDrawTint {
    private final String name;
    public final RenderSetup state;

    protected RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public static RenderType create(String name, RenderSetup state) {
        return new RenderType(name, state);
    }

    public RenderPipeline pipeline() {
        return state.pipeline;
    }

    private GpuBufferSlice writeDynamicTransforms(DynamicGpuData uniforms, Matrix4f modelView, Matrix4f texture) {
        return uniforms.writeTransform(modelView, texture);
    }

    @Override
    public void cytavo$setSourceTint(float red, float green, float blue, float alpha) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return name;
    }
}
