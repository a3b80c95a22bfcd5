// Stand-in for the host mod (com.hbm): com.hbm.items.MaterialShapeRoster, written from the addon's callers.
package com.hbm.items;

import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.items.special.MaterialShapeItem;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** Which item is which shape of which material. */
public final class MaterialShapeRoster {
    private static final Map<Material, Map<MaterialShape, RegistryHandle<? extends Item>>> ITEMS = new LinkedHashMap<>();

    private MaterialShapeRoster() {
    }

    /** Files the item as the shape of the material (one item per pair). */
    public static void put(Material material, MaterialShape shape, RegistryHandle<? extends Item> item) {
        RegistryHandle<? extends Item> previous = ITEMS.computeIfAbsent(material, unused -> new HashMap<>()).putIfAbsent(shape, item);
        if (previous != null && previous != item)
            throw new IllegalStateException(material + " already has a " + shape + " item: " + previous.id());
    }

    /** The item of the shape of the material, or null. */
    public static RegistryHandle<? extends Item> get(Material material, MaterialShape shape) {
        Map<MaterialShape, RegistryHandle<? extends Item>> shapes = ITEMS.get(material);
        return shapes == null ? null : shapes.get(shape);
    }

    /**
     * Registers a shape item of the material in the namespace, named by the material's named id for the
     * shape, else shape prefix + "_" + material name, and files it.
     */
    public static Reg.Handle<MaterialShapeItem> registerNamed(String namespace, MaterialShape shape, Material material,
                                                              Supplier<Item.Properties> properties) {
        String named = material.namedId(shape);
        String id = named != null ? named : shape.prefix() + "_" + material.name();
        Reg.Handle<MaterialShapeItem> handle = Reg.in(namespace, MaterialShapeRoster.class)
                .item(id, p -> new MaterialShapeItem(p, material, shape), properties);
        put(material, shape, handle);
        return handle;
    }
}
