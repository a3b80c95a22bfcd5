// Stand-in for Fabric: net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Client only. */
public final class ModelLayerRegistry {
    private ModelLayerRegistry() {
    }

    /**
     * The definition is never stored or called in this stub, unlike Fabric.
     */
    public static void registerModelLayer(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
    }
}
