// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.model.MeshQuadCollection, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.model;

import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.Mesh;
import net.minecraft.client.resources.model.geometry.QuadCollection;

/** Client only: a mesh as a model's quads (none are read back here). */
public class MeshQuadCollection extends QuadCollection {
    public MeshQuadCollection(Mesh mesh) {
        // The mesh is ignored and the collection stays empty, unlike Fabric, whose collection
        // holds the mesh's quads.
        super(List.of());
    }
}
