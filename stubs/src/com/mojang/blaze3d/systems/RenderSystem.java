// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.systems.RenderSystem, written from the addon's callers.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static class AutoStorageIndexBuffer {
    }
}
