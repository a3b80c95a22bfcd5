// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.SingleMeshModel, written from the addon's callers.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.model.Mesh;
import dev.engine_room.flywheel.api.model.Model;

import java.util.List;

public class SingleMeshModel implements Model {
    private final List<ConfiguredMesh> meshes;

    /**
     * Flywheel's version also keeps the mesh's bounding sphere; this one does not.
     */
    public SingleMeshModel(Mesh mesh, Material material) {
        this.meshes = List.of(new ConfiguredMesh(material, mesh));
    }

    @Override
    public List<ConfiguredMesh> meshes() {
        return meshes;
    }
}
