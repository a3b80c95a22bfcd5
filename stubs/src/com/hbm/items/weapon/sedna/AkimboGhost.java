// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.AkimboGhost, written from the addon's callers.
package com.hbm.items.weapon.sedna;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** The off-hand copy of a dual-wielded gun, marked in its custom data. */
public final class AkimboGhost {
    private AkimboGhost() {
    }

    public static boolean isGhost(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr("akimbo_ghost", false);
    }
}
