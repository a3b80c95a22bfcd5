// Stand-in for Minecraft: net.minecraft.client.renderer.state.level.LevelRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.level;

import com.cytavo.client.NullRenderState;
import com.cytavo.client.render.NullNativeRenderer;

/** Implements the addon's duck NullRenderState (MixinLevelRenderState supplies the bodies on a client). */
public class LevelRenderState implements NullRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public float worldPartialTicks;

    @Override
    public NullNativeRenderer.Scene cytavo$apparitions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cytavo$apparitions(NullNativeRenderer.Scene scene) {
        throw new UnsupportedOperationException();
    }
}
