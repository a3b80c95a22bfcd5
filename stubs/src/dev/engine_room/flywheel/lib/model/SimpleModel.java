// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.SimpleModel, written from the addon's callers.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Model;

import java.util.List;

public class SimpleModel implements Model {
    private final List<ConfiguredMesh> meshes;

    /**
     * No bounding sphere is computed here, unlike Flywheel's.
     */
    public SimpleModel(List<ConfiguredMesh> meshes) {
        this.meshes = List.copyOf(meshes);
    }

    @Override
    public List<ConfiguredMesh> meshes() {
        return meshes;
    }
}
