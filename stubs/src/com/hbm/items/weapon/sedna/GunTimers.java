// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.GunTimers, written from the addon's callers.
package com.hbm.items.weapon.sedna;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** The live gun timers kept on a stack, and the stack as it is saved (without them). */
public final class GunTimers {
    private GunTimers() {
    }

    /** A copy of the stack without its live timers, state and animation (what goes into saves). */
    public static ItemStack forSave(ItemStack stack) {
        ItemStack copy = stack.copy();
        if (copy.has(DataComponents.CUSTOM_DATA))
            CustomData.update(DataComponents.CUSTOM_DATA, copy, tag -> {
                for (String key : tag.keySet().toArray(String[]::new))
                    if (key.startsWith("gun_timer_") || key.startsWith("gun_state_") || key.startsWith("gun_anim"))
                        tag.remove(key);
            });
        return copy;
    }
}
