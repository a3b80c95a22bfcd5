// Stand-in for Minecraft: net.minecraft.client.renderer.fog.FogRenderer, written from the addon's callers.
package net.minecraft.client.renderer.fog;

public class FogRenderer {
    public static class FogMode {
    }
}
