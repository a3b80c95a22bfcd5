// Stand-in for the host mod (com.hbm): com.hbm.inventory.BlockMenus, written from the addon's callers.
package com.hbm.inventory;

import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

/** Opens block menus. */
public final class BlockMenus {
    private BlockMenus() {
    }

    /** Opens the provider's menu for the player (server side). */
    public static void open(Player player, MenuProvider provider) {
        player.openMenu(provider);
    }
}
