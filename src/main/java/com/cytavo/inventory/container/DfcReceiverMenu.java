/*
 * Receiver menu with no machine slots, only the player inventory shifted to (22, 86).
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DfcReceiverMenu extends BlockEntityMenu<DfcReceiverBlockEntity> {
	public DfcReceiverMenu(int id, Inventory inventory, DfcReceiverBlockEntity machine) {
		super(CursedMenus.DFC_RECEIVER.get(), id, machine);
		addStandardInventorySlots(inventory, 22, 86);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Nothing to transfer into, so shift-click returns EMPTY and moves no items.
		return ItemStack.EMPTY;
	}
}
