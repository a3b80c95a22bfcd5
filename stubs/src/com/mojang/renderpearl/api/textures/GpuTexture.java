// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.textures.GpuTexture, written from the addon's callers.
package com.mojang.renderpearl.api.textures;

public class GpuTexture {
}
