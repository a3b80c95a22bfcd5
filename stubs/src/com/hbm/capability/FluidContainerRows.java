// Stand-in for the host mod (com.hbm): com.hbm.capability.FluidContainerRows, written from the addon's callers.
package com.hbm.capability;

import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.items.machine.FluidContainerItem;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** The empty containers a tank can fill, and what each becomes when filled. */
public final class FluidContainerRows {
    private FluidContainerRows() {
    }

    /** How many mB the empty container takes of the fluid; 0 if it can't hold it. */
    public static int fillAmount(ItemStack containerStack, Fluid fluid) {
        if (containerStack.getItem() instanceof FluidContainerItem container && container.canStore(fluid)) {
            FluidStackNTM content = container.getContent(containerStack);
            if (content == null || content.amount() <= 0) return container.capacity(containerStack);
        }
        return 0;
    }

    /** The container filled with the fluid; throws for a container that can't hold it. */
    public static ItemStack filled(ItemStack containerStack, Fluid fluid) {
        if (containerStack.getItem() instanceof FluidContainerItem container && container.canStore(fluid))
            return container.filledContainer(containerStack.copyWithCount(1), new FluidStackNTM(fluid, container.capacity(containerStack)));
        throw new IllegalArgumentException("No filled form of " + containerStack + " for " + fluid);
    }
}
