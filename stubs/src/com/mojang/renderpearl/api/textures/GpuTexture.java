// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.textures.GpuTexture, written from the addon's callers.
package com.mojang.renderpearl.api.textures;

public abstract class GpuTexture implements AutoCloseable {
    public int getWidth(int mipLevel) {
        return 0;
    }

    public int getHeight(int mipLevel) {
        return 0;
    }

    public int getMipLevels() {
        return 1;
    }

    @Override
    public void close() {
    }
}
