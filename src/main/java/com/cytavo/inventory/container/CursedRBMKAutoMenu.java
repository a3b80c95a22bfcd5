/*
 * Menu for the automatic RBMK control column that adds no machine slots, only the player inventory
 * at (8, 104). Its shift-click is disabled.
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CursedRBMKAutoMenu extends BlockEntityMenu<RBMKControlAutoBlockEntity> {
	public CursedRBMKAutoMenu(int id, Inventory inventory, RBMKControlAutoBlockEntity column) {
		super(CursedMenus.RBMK_CONTROL_AUTO.get(), id, column, column);
		addStandardInventorySlots(inventory, 8, 104);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Returning EMPTY for every index makes shift-click move nothing.
		return ItemStack.EMPTY;
	}
}
