// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.RBMKConsoleMenu, written from the addon's callers.
package com.hbm.inventory.container;

import com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The RBMK console's menu: no slots, only the console it shows. */
public class RBMKConsoleMenu extends BlockEntityMenu<RBMKConsoleBlockEntity> {
    public RBMKConsoleMenu(int id, RBMKConsoleBlockEntity console) {
        super(null, id, console, null);
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
