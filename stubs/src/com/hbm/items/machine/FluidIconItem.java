// Stand-in for the host mod (com.hbm): com.hbm.items.machine.FluidIconItem, written from the addon's callers.
package com.hbm.items.machine;

import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.items.ModDataComponents;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;

/** An item that only shows a fluid (recipe viewers, GUIs). */
public class FluidIconItem extends Item {
    public FluidIconItem(Item.Properties properties) {
        super(properties);
    }

    /** The components that make an icon stack show the fluid. */
    public static DataComponentPatch patch(FluidStackNTM content) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        builder.set(ModDataComponents.FLUID_CONTENT.get(), content);
        return builder.build();
    }
}
