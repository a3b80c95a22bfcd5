// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Client only: builds quads vertex by vertex and emits them. */
public interface QuadEmitter extends MutableQuadView {
    QuadEmitter pos(int vertex, Vector3fc position);

    QuadEmitter normal(int vertex, Vector3fc normal);

    QuadEmitter uv(int vertex, float u, float v);

    QuadEmitter color(int color0, int color1, int color2, int color3);

    QuadEmitter nominalFace(@Nullable Direction face);

    @Override
    QuadEmitter tag(int tag);

    @Override
    QuadEmitter tintIndex(int tintIndex);

    QuadEmitter atlas(QuadAtlas atlas);

    QuadEmitter chunkLayer(ChunkSectionLayer layer);

    QuadEmitter itemRenderType(RenderType renderType);

    /** The face whose shading the quad takes, null for its own. */
    QuadEmitter shadeDirectionOverride(@Nullable Direction face);

    QuadEmitter animated(boolean animated);

    QuadEmitter ambientOcclusion(TriState ambientOcclusion);

    QuadEmitter emissive(boolean emissive);

    /** Emits the quad built so far and starts the next one. */
    QuadEmitter emit();

    void pushTransform(QuadTransform transform);

    void popTransform();
}
