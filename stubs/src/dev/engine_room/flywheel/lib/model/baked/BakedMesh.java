// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.baked.BakedMesh, written from the addon's callers.
package dev.engine_room.flywheel.lib.model.baked;

import dev.engine_room.flywheel.api.model.Mesh;

import net.minecraft.world.level.block.state.BlockState;

/** A mesh from baked per-vertex arrays (fork API). */
public record BakedMesh(float[] positions, float[] uv, float[] normals, int[] colors, int[] overlays,
        int[] lightFloors, BlockState state) implements Mesh {
}
