// Stand-in for the host mod (com.hbm): com.hbm.items.machine.RtgFuelHandler, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** How RTG pellets behave: whether they decay over time. The stand-in's policy: they do. */
public final class RtgFuelHandler {
    private static final RtgFuelHandler CURRENT = new RtgFuelHandler(true);
    private final boolean decays;

    private RtgFuelHandler(boolean decays) {
        this.decays = decays;
    }

    public static RtgFuelHandler current() {
        return CURRENT;
    }

    public boolean decays() {
        return decays;
    }

    /** Sums the heat of the pellets in the slots and lets each decay a tick (writing back decayed stacks). */
    public int tickPellets(Container container, int[] slots) {
        int power = 0;
        for (int slot : slots) {
            ItemStack stack = container.getItem(slot);
            if (!(stack.getItem() instanceof RTGPelletItem pellet)) continue;
            power += pellet.power(stack, this);
            ItemStack after = RTGPelletItem.handleDecay(stack, pellet);
            if (after != stack) container.setItem(slot, after);
        }
        return power;
    }
}
