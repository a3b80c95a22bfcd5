/*
 * Draws a small line chart of an APR core's per-chamber samples inside a GUI. All geometry is laid
 * out in a local 200×100 space, then scaled by 0.25 into the 50×25 scissored box at (9,84). Nine
 * labelled grid lines come first, then fifteen segments for each chamber. The segment endpoints
 * and colours go into flat arrays, which the Lines render state later turns into one quad per
 * segment.
 */
package com.cytavo.client.render;

import com.hbm.render.util.Vertices;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

public final class APRGraph {

    private APRGraph() {
    }

    public static void draw(GuiGraphicsExtractor graphics, Font font, APRCoreBlockEntity core) {
        // The scissor box 9..59 × 84..109 is exactly 200×100 after the 0.25 scale below.
        graphics.enableScissor(9, 84, 59, 109);
        graphics.pose().pushMatrix();
        graphics.pose().translate(9.0F, 84.0F).scale(0.25F, 0.25F);

        // The arrays must hold 9 grid lines plus 15 segments per chamber, because both loops below
        // fill them through one shared index. For example, 2 chambers give 39 lines and 156
        // floats.
        int lines = 9 + core.chamberCount() * 15;
        float[] points = new float[lines * 4];
        int[] colors = new int[lines];
        int index = 0;
        for (int line = 0; line <= 8; line++) {
            float y = 92.0F * (1.0F - line / 8.0F) + 4.0F;
            String label = Integer.toString(8192 * line / 8);
            // The grid line starts one unit past its label's width, so it does not overdraw the
            // text.
            points[index * 4] = font.width(label) + 1;
            points[index * 4 + 1] = y;
            points[index * 4 + 2] = 200.0F;
            points[index * 4 + 3] = y;
            colors[index++] = 0xFF202020;
            graphics.pose().pushMatrix();
            // Shifting up by 3.5 roughly centres the label text vertically on its grid line.
            graphics.pose().translate(0.0F, y - 3.5F);
            graphics.text(font, label, 0, 0, 0xFF3F3F3F, false);
            graphics.pose().popMatrix();
        }
        for (int chamber = 0; chamber < core.chamberCount(); chamber++) {
            for (int sample = 1; sample < 16; sample++) {
                points[index * 4] = (sample - 1) / 15.0F * 200.0F;
                // A sample value v maps to (1 − v/8192) × 92 + 4, the same scale as the grid. So 0
                // sits at y = 96 and 8192 at y = 4, and x spreads the 16 samples across 200 units.
                points[index * 4 + 1] = (float) ((1.0 - core.graph(chamber, sample - 1) / 8192.0) * 92.0 + 4.0);
                points[index * 4 + 2] = sample / 15.0F * 200.0F;
                points[index * 4 + 3] = (float) ((1.0 - core.graph(chamber, sample) / 8192.0) * 92.0 + 4.0);
                // The chamber matching core.page() is drawn opaque; the others use alpha 0x66.
                colors[index++] = chamber == core.page() ? 0xFF00FF00 : 0x6600FF00;
            }
        }

        // This is a half width in local units. After the 0.25 scale and the GUI scale s it becomes
        // 0.5 pixel, so each line is one pixel thick at any GUI scale. At s = 2, for example, it
        // is 1 local unit, which is 0.25 GUI units, which is 0.5 pixel.
        float width = 2.0F / Minecraft.getInstance().getWindow().getGuiScale();
        // The pose is copied before popMatrix because the render state builds its vertices later,
        // after the stack has changed.
        var pose = new Matrix3x2f(graphics.pose());
        var scissor = graphics.scissorStack.peek();
        graphics.guiRenderState.addGuiElement(new Lines(pose, points, colors, width, scissor, scissor));
        graphics.pose().popMatrix();
        graphics.disableScissor();
    }

    /**
     * GUI render state that expands each segment in points/colors into a quad of width 2 ×
     * halfWidth. The current scissor serves as both clip area and bounds.
     */
    private record Lines(
            Matrix3x2fc pose, float[] points, int[] colors, float halfWidth,
            @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds
    ) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer vertices) {
            for (int line = 0; line < colors.length; line++) {
                float x0 = points[line * 4];
                float y0 = points[line * 4 + 1];
                float x1 = points[line * 4 + 2];
                float y1 = points[line * 4 + 3];

                float dx = x1 - x0;
                float dy = y1 - y0;
                float length = (float) Math.sqrt(dx * dx + dy * dy);
                // (−dy, dx)/length is the unit perpendicular to the segment, scaled to the half
                // width.
                float normalX = -dy / length * halfWidth;
                float normalY = dx / length * halfWidth;

                // The four corners go in the order start−n, start+n, end+n, end−n, which keeps the
                // quad's winding consistent.
                Vertices.emit(vertices, pose, x0 - normalX, y0 - normalY, colors[line]);
                Vertices.emit(vertices, pose, x0 + normalX, y0 + normalY, colors[line]);
                Vertices.emit(vertices, pose, x1 + normalX, y1 + normalY, colors[line]);
                Vertices.emit(vertices, pose, x1 - normalX, y1 - normalY, colors[line]);
            }
        }

        @Override
        public RenderPipeline pipeline() {
            return RenderPipelines.GUI;
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }
    }
}
