// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.buffers.GpuBuffer, written from the addon's callers.
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer {
}
