// Stand-in for the host mod (com.hbm): com.hbm.packet.ControlAuthority, written from the addon's callers.
package com.hbm.packet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Checks that a menu a client names is the one the player has open. */
public final class ControlAuthority {
    private ControlAuthority() {
    }

    /** The player's open menu when its id is the given one and it is still valid for the player, else null. */
    public static AbstractContainerMenu openMenu(ServerPlayer player, int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        return menu != null && menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }
}
