// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.Lighting, written from the addon's callers.
package com.mojang.blaze3d.platform;

public class Lighting {
    /**
     * Sets no lights here, unlike Minecraft.
     */
    public void setupFor(Entry entry) {
    }

    public enum Entry {
        ITEMS_FLAT,
        ITEMS_3D
    }
}
