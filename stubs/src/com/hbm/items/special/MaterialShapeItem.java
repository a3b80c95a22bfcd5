// Stand-in for the host mod (com.hbm): com.hbm.items.special.MaterialShapeItem, written from the addon's callers.
package com.hbm.items.special;

import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialShape;

import net.minecraft.world.item.Item;

/** The item of one shape (ingot, dust, plate ...) of one material. */
public class MaterialShapeItem extends Item {
    private final Material material;
    private final MaterialShape shape;

    public MaterialShapeItem(Item.Properties properties, Material material, MaterialShape shape) {
        super(properties);
        this.material = material;
        this.shape = shape;
    }

    public Material material() {
        return material;
    }

    public MaterialShape shape() {
        return shape;
    }
}
