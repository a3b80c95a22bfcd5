// Stand-in for the host mod (com.hbm): com.hbm.items.machine.FluidContainerInfiniteItem, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** A creative container that gives (or takes) its fluid without end; a null fluid means any fluid. */
public class FluidContainerInfiniteItem extends Item {
    private final Fluid fluid;

    public FluidContainerInfiniteItem(Item.Properties properties, Fluid fluid) {
        super(properties);
        this.fluid = fluid;
    }

    /** The fluid it gives, or null for any. */
    public Fluid fluid() {
        return fluid;
    }

    /** Whether this stack works (it always does). */
    public boolean operates(ItemStack stack) {
        return !stack.isEmpty();
    }
}
