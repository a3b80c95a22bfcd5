// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.part.ModelTrees, written from the addon's callers.
package dev.engine_room.flywheel.lib.model.part;

import dev.engine_room.flywheel.api.material.Material;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;

public final class ModelTrees {
    private ModelTrees() {
    }

    /**
     * Empty tree here, so childOrThrow always throws; Flywheel's holds the layer's parts.
     */
    public static ModelTree of(ModelLayerLocation layer, Material material) {
        return new ModelTree(null, Map.of());
    }
}
