// Stand-in for Minecraft: net.minecraft.client.model.geom.EntityModelSet, written from the addon's callers.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Always null here; the game bakes the layer.
        return null;
    }
}
