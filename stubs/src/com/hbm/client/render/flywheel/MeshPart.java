// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.MeshPart, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.model.Mesh;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;

import net.minecraft.resources.Identifier;

/** One mesh with its material, ready as a Flywheel model. */
public record MeshPart(Mesh mesh, Material material) {
    public static MeshPart create(Mesh mesh, Material material) {
        return new MeshPart(mesh, material);
    }

    /** An OBJ group packed as quads. */
    public static MeshPart obj(GroupObject group, boolean smooth, Material material) {
        return new MeshPart(PackedQuadMesh.of(group, smooth), material);
    }

    /** Every group of the mesh, in group order. */
    public static MeshPart[] objParts(HFRWavefrontObject mesh, Material material) {
        MeshPart[] parts = new MeshPart[mesh.groups.length];
        for (int i = 0; i < parts.length; i++) parts[i] = obj(mesh.groups[i], mesh.smoothing(), material);
        return parts;
    }

    /** A line model of the given pixel width. */
    public static Model line(int width, Material material) {
        // This stub ignores the width and builds an empty mesh of one unfilled quad.
        return new SingleMeshModel(PackedQuadMesh.builder(1).build(), material);
    }

    /** The lit, cutout, culled material for the given texture. */
    public static Material litCutout(Identifier texture) {
        return SimpleMaterial.builder().texture(texture).cutout(CutoutShaders.ONE_TENTH).build();
    }

    public MeshPart withMaterial(Material material) {
        return new MeshPart(mesh, material);
    }

    public Model model() {
        return new SingleMeshModel(mesh, material);
    }
}
