// Stand-in for Minecraft: net.minecraft.client.model.geom.ModelLayers, written from the addon's callers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public class ModelLayers {
    public static final ModelLayerLocation ZOMBIE = register("zombie");
    public static final ModelLayerLocation ZOMBIE_ARMOR = register("zombie", "armor");
    public static final ModelLayerLocation ZOMBIE_BABY = register("zombie_baby");
    public static final ModelLayerLocation ZOMBIE_BABY_ARMOR = register("zombie_baby", "armor");
    public static final ModelLayerLocation ELYTRA_BABY = register("elytra_baby");

    private static ModelLayerLocation register(String path) {
        return register(path, "main");
    }

    /**
     * Unlike Minecraft's, this neither records the layer in a set of all layers nor throws on a
     * duplicate registration.
     */
    private static ModelLayerLocation register(String path, String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(path), layer);
    }
}
