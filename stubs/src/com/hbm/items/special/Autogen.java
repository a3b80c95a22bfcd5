// Stand-in for the host mod (com.hbm): com.hbm.items.special.Autogen, written from the addon's callers.
package com.hbm.items.special;

import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialRegistry;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.items.MaterialShapeRoster;
import com.hbm.registration.RegistryHandle;

import net.minecraft.world.item.Item;

/** Generated shape items: every auto shape of every material a mod owns, unless that shape has an item already. */
public final class Autogen {
    private Autogen() {
    }

    /** Registers the missing auto-shape items of the materials owned by the namespace. */
    public static void register(String namespace) {
        for (Material material : MaterialRegistry.ordered()) {
            if (!namespace.equals(material.owner())) continue;
            for (MaterialShape shape : material.autoShapes())
                if (MaterialShapeRoster.get(material, shape) == null)
                    MaterialShapeRoster.registerNamed(namespace, shape, material, Item.Properties::new);
        }
    }

    /** The generated (or named) shape item of the material, or null when it has none of that shape. */
    @SuppressWarnings("unchecked")
    public static RegistryHandle<MaterialShapeItem> handle(MaterialShape shape, Material material) {
        RegistryHandle<? extends Item> handle = MaterialShapeRoster.get(material, shape);
        return handle == null ? null : (RegistryHandle<MaterialShapeItem>) handle;
    }

    /** The shape item of the material; fails when there is none. */
    public static Item require(MaterialShape shape, Material material) {
        RegistryHandle<? extends Item> handle = MaterialShapeRoster.get(material, shape);
        if (handle == null) throw new IllegalStateException(material + " has no " + shape + " item");
        return handle.get();
    }
}
