// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.GpuFormat, written from the addon's callers.
package com.mojang.renderpearl.api;

public class GpuFormat {
}
