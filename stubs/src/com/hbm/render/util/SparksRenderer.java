// Stand-in for the host mod (com.hbm): com.hbm.render.util.SparksRenderer, written from the addon's callers.
package com.hbm.render.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Random spark lines. */
public final class SparksRenderer {
    /** The line render type sparks are drawn with. */
    public static final RenderType SPARK_LINES = null;

    private SparksRenderer() {
    }

    public static void renderSpark(PoseStack.Pose pose, VertexConsumer consumer, int seed, double x, double y, double z,
            float length, int min, int max, int color1, int color2) {
    }
}
