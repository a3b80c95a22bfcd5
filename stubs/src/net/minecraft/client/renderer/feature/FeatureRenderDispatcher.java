// Stand-in for Minecraft: net.minecraft.client.renderer.feature.FeatureRenderDispatcher, written from the addon's callers.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    public PreparedFrame prepareFrame(SubmitNodeStorage submits) {
        return new PreparedFrame();
    }

    public static void renderAllFeatures(RenderPass pass, PreparedFrame frame) {
    }

    public static class PreparedFrame implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
