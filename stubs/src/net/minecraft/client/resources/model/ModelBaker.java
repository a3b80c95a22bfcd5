// Stand-in for Minecraft: net.minecraft.client.resources.model.ModelBaker, written from the addon's callers.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;

public interface ModelBaker {
    ResolvedModel getModel(Identifier id);

    MaterialBaker materials();

    <T> T compute(SharedOperationKey<T> key);

    @FunctionalInterface
    interface SharedOperationKey<T> {
        T compute(ModelBaker baker);
    }

    interface MaterialBaker {
        Material.Baked get(Material material, ModelDebugName name);
    }
}
