// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Client only: a quad being read. */
public interface QuadView {
    float x(int vertex);

    float y(int vertex);

    float z(int vertex);

    int color(int vertex);

    int tintIndex();

    @Nullable Direction cullFace();

    Direction nominalFace();

    boolean emissive();

    /** Writes the quad's four vertices to the consumer. */
    void buffer(int overlay, VertexConsumer output);
}
