// Stand-in for the host mod (com.hbm): com.hbm.items.machine.PWRFuelItem, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.world.item.Item;

/** A fuel rod for the PWR. */
public class PWRFuelItem extends Item {
    public PWRFuelItem(Item.Properties properties) {
        super(properties);
    }
}
