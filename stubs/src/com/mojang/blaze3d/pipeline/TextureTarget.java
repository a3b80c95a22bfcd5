// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.pipeline.TextureTarget, written from the addon's callers.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
    /**
     * Creates no textures here, unlike Minecraft; only the size is kept.
     */
    public TextureTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        this.width = width;
        this.height = height;
    }
}
