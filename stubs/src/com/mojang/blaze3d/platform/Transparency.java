// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.Transparency, written from the addon's callers.
package com.mojang.blaze3d.platform;

public enum Transparency {
    NONE,
    TRANSPARENT,
    TRANSLUCENT;

    public boolean hasTransparent() {
        return this != NONE;
    }
}
