// Stand-in for Minecraft: net.minecraft.client.renderer.GameRenderer, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;

/** Declares the fields MixinGameRenderer shadows and the methods it hooks (render, close, resize). */
public class GameRenderer implements AutoCloseable {
    private final RenderTarget mainRenderTarget = null;
    private final GameRenderState gameRenderState = new GameRenderState();
    private final Camera mainCamera = new Camera();
    private final Lighting lighting = new Lighting();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public Lighting lighting() {
        return lighting;
    }

    public FeatureRenderDispatcher featureRenderDispatcher() {
        return featureRenderDispatcher;
    }

    /**
     * Empty in this stub, unlike Minecraft, where this draws the world and GUI for the frame.
     */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
    }

    public void resize(int width, int height) {
    }

    @Override
    public void close() {
    }
}
