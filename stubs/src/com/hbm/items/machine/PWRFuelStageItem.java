// Stand-in for the host mod (com.hbm): com.hbm.items.machine.PWRFuelStageItem, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.world.item.Item;

/** A PWR fuel rod in a later stage (hot or depleted). */
public class PWRFuelStageItem extends Item {
    public PWRFuelStageItem(Item.Properties properties) {
        super(properties);
    }
}
