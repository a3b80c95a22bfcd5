// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Client only: a quad being changed. */
public interface MutableQuadView extends QuadView {
    MutableQuadView pos(int vertex, float x, float y, float z);

    MutableQuadView color(int vertex, int color);

    MutableQuadView tintIndex(int tintIndex);

    MutableQuadView tag(int tag);

    MutableQuadView cullFace(@Nullable Direction face);
}
