// Stand-in for Minecraft: net.minecraft.client.gui.render.GuiRenderer, written from the addon's callers.
package net.minecraft.client.gui.render;

import com.cytavo.client.gui.PWRGuiDraw;
import com.cytavo.client.render.PWRGuiFuel;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

/** Declares the members MixinGuiRenderer shadows and targets; addElementToMesh holds the List.add it hooks. */
public class GuiRenderer implements AutoCloseable {
    /**
     * Nothing is ever added to this list outside addElementToMesh, and no stub method reads it.
     */
    private final List<Draw> draws = new ArrayList<>();
    /**
     * Always null in this stub, while Minecraft's renderer creates its buffer and dispatcher.
     */
    private final StagedVertexBuffer vertexBuffer = null;
    private final FeatureRenderDispatcher featureRenderDispatcher = null;
    private StagedVertexBuffer.Draw previousDraw;

    private void addElementToMesh(GuiElementRenderState element) {
        draws.add(new Draw(previousDraw, element.pipeline(), element.textureSetup(), element.scissorArea()));
    }

    /**
     * Empty in this stub, whereas Minecraft's opens a render pass and issues the queued draws in
     * the range.
     */
    private void executeDrawRange(Supplier<String> debugGroup, RenderTarget renderTarget, GpuBufferSlice dynamicTransformsUbo, int from, int to) {
    }

    /**
     * Empty here, while Minecraft's releases the item atlas so that it is rebuilt.
     */
    public void invalidateItemAtlas() {
    }

    @Override
    public void close() {
    }

    /** Implements the addon's duck PWRGuiDraw (MixinGuiRendererDraw supplies the bodies on a client). */
    record Draw(StagedVertexBuffer.Draw draw, RenderPipeline pipeline, TextureSetup textureSetup, ScreenRectangle scissorArea)
            implements PWRGuiDraw {
        @Override
        public PWRGuiFuel cytavo$guiFuel() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void cytavo$guiFuel(PWRGuiFuel value) {
            throw new UnsupportedOperationException();
        }
    }
}
