// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.textures.FilterMode, written from the addon's callers.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
