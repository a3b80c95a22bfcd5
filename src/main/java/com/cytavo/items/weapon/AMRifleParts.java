/*
 * Defines the ultra-alloy material tag, which matches only mysticite. At registration it places
 * the filled mysticite cell right after the empty one in the parts creative tab.
 */
package com.cytavo.items.weapon;

import com.hbm.inventory.material.MaterialTags;
import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.CursedMaterials;

import net.minecraft.world.item.ItemStack;

public final class AMRifleParts {
    public static final MaterialTags ULTRA_ALLOY = MaterialTags.anyOf("any_ultra_alloy",
            new MaterialTags[]{CursedMaterials.MYSTICITE});
    private AMRifleParts() {
    }

    public static void register() {
        CreativeContents.insertAfter(CreativeContents.Tab.PARTS,CursedItems.CELLS_MYSTICITE.id(),() -> new ItemStack(CursedItems.CELLS_MYSTICITE_FILLED.get()));
    }
}
