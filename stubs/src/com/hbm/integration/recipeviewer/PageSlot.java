// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.PageSlot, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import com.hbm.inventory.fluid.FluidStackNTM;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** One slot of a page row: what it shows and whether lookups see it. */
public interface PageSlot {
    /** Draws the slot background. */
    PageSlot background();

    PageSlot item(ItemStack stack);

    PageSlot item(ItemLike item);

    /** Cycles through the stacks. */
    PageSlot items(List<ItemStack> stacks);

    PageSlot fluid(FluidStackNTM fluid);
}
