// Stand-in for the host mod (com.hbm): com.hbm.render.loader.GroupObject, written from the addon's callers.
package com.hbm.render.loader;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * One named group of an OBJ mesh as quads: 8 floats per vertex (x, y, z, u, v, nx, ny, nz), 4
 * vertices per quad; normals holds 3 floats per quad (flat-shaded normals).
 */
public class GroupObject {
    public final String name;
    private final float[] vertices;
    private final float[] normals;

    public GroupObject(String name, float[] vertices, float[] normals) {
        this.name = name;
        this.vertices = vertices;
        this.normals = normals;
    }

    /** A group from 5 floats per vertex (x, y, z, u, v). */
    public static GroupObject ofPosUv(String name, float[] posUv) {
        int count = posUv.length / 5;
        float[] vertices = new float[count * 8];
        for (int i = 0; i < count; i++) System.arraycopy(posUv, i * 5, vertices, i * 8, 5);
        return new GroupObject(name, vertices, new float[count / 4 * 3]);
    }

    /** The vertex data, with smoothed or flat normals. */
    public float[] quads(boolean smooth) {
        return vertices;
    }

    /** min x, y, z then max x, y, z. */
    public float[] bounds() {
        float[] b = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        for (int i = 0; i + 2 < vertices.length; i += 8) {
            for (int a = 0; a < 3; a++) {
                b[a] = Math.min(b[a], vertices[i + a]);
                b[a + 3] = Math.max(b[a + 3], vertices[i + a]);
            }
        }
        return b;
    }

    /**
     * This stub emits no vertices, so nothing of the group is drawn, while the host's class writes
     * its quads to the consumer.
     */
    public void emit(PoseStack.Pose pose, VertexConsumer consumer, int light, int color, boolean smooth) {
    }

    /** Emits with the per-vertex colours of the group. */
    public void emitColored(PoseStack.Pose pose, VertexConsumer consumer, int light, boolean smooth) {
    }
}
