// Stand-in for Minecraft: net.minecraft.client.renderer.SubmitNodeCollector, written from the addon's callers.
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
    public static class CustomGeometryRenderer {
    }
}
