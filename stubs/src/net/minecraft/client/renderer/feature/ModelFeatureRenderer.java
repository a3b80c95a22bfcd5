// Stand-in for Minecraft: net.minecraft.client.renderer.feature.ModelFeatureRenderer, written from the addon's callers.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {
    }
}
