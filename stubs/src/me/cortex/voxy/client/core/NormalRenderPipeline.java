// Stand-in for Voxy: me.cortex.voxy.client.core.NormalRenderPipeline, written from the addon's callers.
package me.cortex.voxy.client.core;

import me.cortex.voxy.client.core.rendering.Viewport;

import org.lwjgl.opengl.GL30C;

/**
 * Voxy's compositing pipeline. Mixin target: finish stores the local fogCoversAllRendering and
 * uploads the fog end parameters with glUniform4f.
 */
public class NormalRenderPipeline {
    protected void finish(Viewport viewport, int depth, int action, int width, int height) {
        boolean fogCoversAllRendering = viewport.fogParameters != null && width > 0;
        if (!fogCoversAllRendering) GL30C.glUniform4f(4, 0F, 0F, 0F, 0F);
    }
}
