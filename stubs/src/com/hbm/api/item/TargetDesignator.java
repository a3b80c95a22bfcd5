// Stand-in for the host mod (com.hbm): com.hbm.api.item.TargetDesignator, written from the addon's callers.
package com.hbm.api.item;

import net.minecraft.world.item.ItemStack;

/** An item that designates a target position (X and Z) once it has one. */
public interface TargetDesignator {
    boolean isReady(ItemStack stack);

    int getTargetX(ItemStack stack);

    int getTargetZ(ItemStack stack);
}
