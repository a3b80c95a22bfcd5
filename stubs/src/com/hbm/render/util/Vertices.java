// Stand-in for the host mod (com.hbm): com.hbm.render.util.Vertices, written from the addon's callers.
package com.hbm.render.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix3x2fc;
import org.joml.Vector3f;

/** Vertex emission helpers. */
public final class Vertices {
    private Vertices() {
    }

    /** A GUI vertex: position and colour. */
    public static void emit(VertexConsumer consumer, Matrix3x2fc pose, float x, float y, int color) {
        consumer.addVertexWith2DPose(pose, x, y).setColor(color);
    }

    /** Position and colour. */
    public static void emit(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int color) {
        position(consumer, pose, x, y, z).setColor(color);
    }

    /** Position, colour, UV, light and normal, no overlay. */
    public static void emit(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int color, float u,
            float v, int light, float nx, float ny, float nz) {
        position(consumer, pose, x, y, z).setColor(color).setUv(u, v).setLight(light);
        normal(consumer, pose, nx, ny, nz);
    }

    /** Position, colour, UV, overlay, light and normal. */
    public static void emit(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int color, float u,
            float v, int overlay, int light, float nx, float ny, float nz) {
        position(consumer, pose, x, y, z).setColor(color).setUv(u, v).setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF)
                .setLight(light);
        normal(consumer, pose, nx, ny, nz);
    }

    /** A four-sided prism without end caps from a to b. */
    public static void emitOpenPrism(VertexConsumer consumer, PoseStack.Pose pose, double ax, double ay, double az,
            double bx, double by, double bz, float radius, int color) {
        Vector3f axis = new Vector3f((float) (bx - ax), (float) (by - ay), (float) (bz - az)).normalize();
        // Two unit vectors across the axis; the square's corners lie radius along each from it.
        Vector3f across = Math.abs(axis.z) > 0.99F ? new Vector3f(1, 0, 0) : new Vector3f(0, 0, 1);
        Vector3f u = axis.cross(across, new Vector3f()).normalize();
        Vector3f v = axis.cross(u, new Vector3f()).normalize();
        float[][] corners = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        for (int side = 0; side < 4; side++) {
            float[] from = corners[side], to = corners[(side + 1) % 4];
            float[][] quad = {from, to, to, from};
            for (int corner = 0; corner < 4; corner++) {
                double x = corner < 2 ? ax : bx, y = corner < 2 ? ay : by, z = corner < 2 ? az : bz;
                float cu = quad[corner][0] * radius, cv = quad[corner][1] * radius;
                position(consumer, pose, (float) (x + u.x * cu + v.x * cv), (float) (y + u.y * cu + v.y * cv),
                        (float) (z + u.z * cu + v.z * cv)).setColor(color);
            }
        }
    }

    private static VertexConsumer position(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z) {
        Vector3f at = pose.pose().transformPosition(x, y, z, new Vector3f());
        return consumer.addVertex(at.x, at.y, at.z);
    }

    private static void normal(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.pose().normal(new Matrix3f()).transform(x, y, z, new Vector3f()).normalize();
        consumer.setNormal(normal.x, normal.y, normal.z);
    }
}
