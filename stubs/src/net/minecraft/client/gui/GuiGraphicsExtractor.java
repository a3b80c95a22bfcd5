// Stand-in for Minecraft: net.minecraft.client.gui.GuiGraphicsExtractor, written from the addon's callers.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

/** This version's GUI drawing API: draws are extracted into a GuiRenderState. */
public class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState;
    public final ScissorStack scissorStack = new ScissorStack();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState renderState, int mouseX, int mouseY) {
        this.guiRenderState = renderState;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        // Both sizes are 0 here; the game returns the window's GUI-scaled size.
        return 0;
    }

    public int guiHeight() {
        return 0;
    }

    public void nextStratum() {
    }

    public void requestCursor(CursorType cursor) {
    }

    public boolean containsPointInScissor(int x, int y) {
        // Always false in this stub; the game answers true when no scissor is set or the point
        // lies inside the top one.
        return false;
    }

    /**
     * Pushes nothing onto scissorStack in this stub, unlike the game, which pushes the rectangle.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
    }

    /** Draws a whole atlas sprite stretched over the rectangle, tinted by the colour. */
    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y, Identifier style) {
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, Optional<TooltipComponent> image,
            ClientTooltipPositioner positioner, int x, int y, boolean focused, Identifier style) {
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
    }

    public void extractDeferredElements(int mouseX, int mouseY, float partialTick) {
    }

    public static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public ScreenRectangle push(ScreenRectangle rectangle) {
            // Pushes the rectangle unchanged; the game's stack first intersects it with the
            // rectangle on top.
            stack.push(rectangle);
            return rectangle;
        }

        public ScreenRectangle peek() {
            return stack.peek();
        }
    }
}
