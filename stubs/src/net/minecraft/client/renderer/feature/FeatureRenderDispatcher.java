// Stand-in for Minecraft: net.minecraft.client.renderer.feature.FeatureRenderDispatcher, written from the addon's callers.
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
    public static class PreparedFrame {
    }
}
