// Stand-in for Minecraft: net.minecraft.client.renderer.LevelRenderer, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/**
 * Declares what MixinLevelRenderer shadows and targets: render holds the PreparedFrame.close and
 * FrameGraphBuilder.execute calls it injects at, with a CameraRenderState argument and a
 * FrameGraphBuilder local.
 */
public class LevelRenderer implements AutoCloseable {
    private final LevelTargetBundle targets = new LevelTargetBundle();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();

    /**
     * Unlike Minecraft's level rendering, this adds no passes to the frame graph, so executing it
     * draws nothing.
     */
    public void render(GraphicsResourceAllocator allocator, CameraRenderState cameraState, LevelRenderState levelState) {
        FrameGraphBuilder frameGraph = new FrameGraphBuilder();
        PoseStack pose = new PoseStack();
        SubmitNodeStorage submits = new SubmitNodeStorage();
        submitEntities(pose, levelState, submits);
        submitFeatures(levelState, submits, false);
        try (FeatureRenderDispatcher.PreparedFrame frame = featureRenderDispatcher.prepareFrame(submits)) {
        }
        frameGraph.execute(allocator, null);
    }

    private void submitEntities(PoseStack pose, LevelRenderState state, SubmitNodeCollector collector) {
    }

    private void submitFeatures(LevelRenderState state, SubmitNodeCollector collector, boolean renderOutline) {
    }

    @Override
    public void close() {
    }
}
