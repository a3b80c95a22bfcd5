// Stand-in for Minecraft: net.minecraft.client.gui.render.TextureSetup, written from the addon's callers.
package net.minecraft.client.gui.render;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texure0, GpuTextureView texure1, GpuTextureView texure2,
        GpuSampler sampler0, GpuSampler sampler1, GpuSampler sampler2) {
    private static final TextureSetup NO_TEXTURE = new TextureSetup(null, null, null, null, null, null);

    public static TextureSetup noTexture() {
        return NO_TEXTURE;
    }

    public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
        return new TextureSetup(texture, null, null, sampler, null, null);
    }
}
