// Stand-in for the host mod (com.hbm): com.hbm.items.SatelliteFrequencyProvider, written from the addon's callers.
package com.hbm.items;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Items that carry a satellite frequency (in their custom data, "freq"). */
public interface SatelliteFrequencyProvider {
    static int frequency(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("freq", 0);
    }
}
