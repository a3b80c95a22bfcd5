// Stand-in for the host mod (com.hbm): com.hbm.items.machine.FluidContainerItem, written from the addon's callers.
package com.hbm.items.machine;

import com.hbm.inventory.fluid.FluidStackNTM;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An item that holds fluid (mB) and that machines can fill and drain. */
public interface FluidContainerItem {
    /** The content of a container that holds nothing. */
    FluidStackNTM EMPTY_CONTENT = new FluidStackNTM(Fluids.EMPTY, 0);

    int capacity(ItemStack stack);

    FluidStackNTM getContent(ItemStack stack);

    void setContent(ItemStack stack, FluidStackNTM content);

    /** The container once emptied. */
    ItemStack emptyContainer(ItemStack stack);

    /** Fills in up to amount; returns what went in. */
    int fill(ItemStack stack, Fluid type, int amount, int pressure);

    /** Drains up to amount; returns what came out. */
    int drain(ItemStack stack, Fluid type, int amount, int pressure);

    boolean canStore(Fluid type);

    /** A copy of the container (one item) holding the content. */
    default ItemStack filledContainer(ItemStack stack, FluidStackNTM content) {
        ItemStack filled = stack.copyWithCount(1);
        setContent(filled, content);
        return filled;
    }

    /** Whether machines may refill it from their tanks. */
    default boolean machineFillable() {
        return true;
    }
}
