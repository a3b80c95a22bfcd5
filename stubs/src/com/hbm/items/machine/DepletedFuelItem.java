// Stand-in for the host mod (com.hbm): com.hbm.items.machine.DepletedFuelItem, written from the addon's callers.
package com.hbm.items.machine;

import com.hbm.items.ModDataComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Spent fuel (waste), which may still be hot (ModDataComponents.DECAY_HEAT). */
public class DepletedFuelItem extends Item {
    public DepletedFuelItem(Item.Properties properties) {
        super(properties);
    }

    /** A stack of this waste, still hot. */
    public ItemStack hot() {
        ItemStack stack = new ItemStack(this);
        stack.set(ModDataComponents.DECAY_HEAT.get(), true);
        return stack;
    }
}
