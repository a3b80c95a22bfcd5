// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.pipeline.RenderTarget, written from the addon's callers.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class RenderTarget {
    public int width;
    public int height;

    public GpuTextureView getColorTextureView() {
        return null;
    }

    public GpuTextureView getDepthTextureView() {
        return null;
    }

    public boolean hasDepth() {
        return false;
    }

    /**
     * Frees nothing here, unlike Minecraft, which closes the target's textures.
     */
    public void destroyBuffers() {
    }
}
