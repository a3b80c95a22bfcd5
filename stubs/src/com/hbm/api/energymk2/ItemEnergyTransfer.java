// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.ItemEnergyTransfer, written from the addon's callers.
package com.hbm.api.energymk2;

import com.hbm.items.machine.BatteryItem;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Moving energy out of battery items in a machine's slots. */
public final class ItemEnergyTransfer {
    private ItemEnergyTransfer() {
    }

    /** Takes up to {@code max} HE from the battery in the slot; returns what it took. */
    public static long extract(Container container, int slot, long max, boolean simulate) {
        if (max <= 0L) return 0L;
        ItemStack stack = container.getItem(slot);
        if (!(stack.getItem() instanceof BatteryItem battery)) return 0L;
        long charge = battery.getCharge(stack);
        long take = Math.min(charge, max);
        if (take > 0L && !simulate) battery.setCharge(stack, charge - take);
        return Math.max(0L, take);
    }
}
