// Stand-in for the host mod (com.hbm): com.hbm.render.util.Vertices, written from the addon's callers.
package com.hbm.render.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3x2fc;

/** Vertex emission helpers. */
public final class Vertices {
    private Vertices() {
    }

    /** A GUI vertex: position and colour. */
    public static void emit(VertexConsumer consumer, Matrix3x2fc pose, float x, float y, int color) {
    }

    /** Position and colour. */
    public static void emit(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int color) {
    }

    /** Position, colour, UV, light and normal, no overlay. */
    public static void emit(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int color, float u,
            float v, int light, float nx, float ny, float nz) {
    }

    /** Position, colour, UV, overlay, light and normal. */
    public static void emit(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int color, float u,
            float v, int overlay, int light, float nx, float ny, float nz) {
    }

    /** A four-sided prism without end caps from a to b. */
    public static void emitOpenPrism(VertexConsumer consumer, PoseStack.Pose pose, double ax, double ay, double az,
            double bx, double by, double bz, float radius, int color) {
    }
}
