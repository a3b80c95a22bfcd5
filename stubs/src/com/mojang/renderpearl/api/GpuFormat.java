// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.GpuFormat, written from the addon's callers.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM,
    D32_FLOAT
}
