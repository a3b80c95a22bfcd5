// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.buffers.GpuBufferSlice, written from the addon's callers.
package com.mojang.renderpearl.api.buffers;

public class GpuBufferSlice {
    public static class MappedView {
    }
}
