// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.textures.GpuSampler, written from the addon's callers.
package com.mojang.renderpearl.api.textures;

public abstract class GpuSampler implements AutoCloseable {
    @Override
    public void close() {
    }
}
