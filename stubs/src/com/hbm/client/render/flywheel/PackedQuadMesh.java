// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.PackedQuadMesh, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.model.Mesh;

import org.jspecify.annotations.Nullable;

/** Quads packed 8 floats per vertex (x, y, z, u, v, nx, ny, nz) with an optional colour per vertex. */
public final class PackedQuadMesh implements Mesh {
    private final float[] vertices;
    private final int @Nullable [] colors;

    private PackedQuadMesh(float[] vertices, int @Nullable [] colors) {
        this.vertices = vertices;
        this.colors = colors;
    }

    public static PackedQuadMesh of(GroupObject group, boolean smooth) {
        return new PackedQuadMesh(group.quads(smooth), null);
    }

    /** The group with its per-vertex colours. */
    public static PackedQuadMesh ofColored(GroupObject group, boolean smooth) {
        // This stub drops the colours and passes null, the same as the plain of().
        return new PackedQuadMesh(group.quads(smooth), null);
    }

    public static PackedQuadMesh of(HFRWavefrontObject mesh, int part) {
        return of(mesh.groups[part], mesh.smoothing());
    }

    public static PackedQuadMesh of(float[] vertices, int @Nullable [] colors, float @Nullable [] normals) {
        // This stub ignores the normals.
        return new PackedQuadMesh(vertices, colors);
    }

    public static Builder builder(int quads) {
        return new Builder(quads);
    }

    public static final class Builder {
        private final float[] vertices;
        private final int[] colors;
        private int count;

        private Builder(int quads) {
            this.vertices = new float[quads * 4 * 8];
            this.colors = new int[quads * 4];
        }

        public Builder vertex(double x, double y, double z, int color) {
            return vertex((float) x, (float) y, (float) z, 0F, 0F, color);
        }

        public Builder vertex(float x, float y, float z, float u, float v, int color) {
            int at = count * 8;
            vertices[at] = x;
            vertices[at + 1] = y;
            vertices[at + 2] = z;
            vertices[at + 3] = u;
            vertices[at + 4] = v;
            colors[count++] = color;
            return this;
        }

        /** The normal of the vertices added after this call. */
        public Builder normal(float x, float y, float z) {
            // This stub ignores the normal, so every vertex keeps a zero normal.
            return this;
        }

        public PackedQuadMesh build() {
            return new PackedQuadMesh(vertices, colors);
        }
    }
}
