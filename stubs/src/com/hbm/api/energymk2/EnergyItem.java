// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.EnergyItem, written from the addon's callers.
package com.hbm.api.energymk2;

import com.hbm.items.machine.BatteryItem;

import net.minecraft.world.item.ItemStack;

/** Items that hold energy (batteries). */
public final class EnergyItem {
    private EnergyItem() {
    }

    public static boolean matches(ItemStack stack) {
        return stack.getItem() instanceof BatteryItem;
    }
}
