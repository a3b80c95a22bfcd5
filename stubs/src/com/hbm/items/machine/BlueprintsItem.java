// Stand-in for the host mod (com.hbm): com.hbm.items.machine.BlueprintsItem, written from the addon's callers.
package com.hbm.items.machine;

import com.hbm.items.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A blueprint folder that unlocks one pool of recipes (named in its custom data, "pool"). */
public class BlueprintsItem extends Item {
    public BlueprintsItem(Item.Properties properties) {
        super(properties);
    }

    /** A blueprint of the pool. */
    public static ItemStack make(String pool) {
        ItemStack stack = new ItemStack(ModItems.BLUEPRINTS.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString("pool", pool));
        return stack;
    }

    /** The pool of a blueprint stack, or null. */
    public static String grabPool(ItemStack stack) {
        if (!(stack.getItem() instanceof BlueprintsItem)) return null;
        String pool = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr("pool", "");
        return pool.isEmpty() ? null : pool;
    }
}
