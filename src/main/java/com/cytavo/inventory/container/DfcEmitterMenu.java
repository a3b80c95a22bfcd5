/*
 * Emitter menu with no machine slots, only the player inventory at (8, 88).
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DfcEmitterMenu extends BlockEntityMenu<DfcEmitterBlockEntity> {
	public DfcEmitterMenu(int id, Inventory inventory, DfcEmitterBlockEntity machine) {
		super(CursedMenus.DFC_EMITTER.get(), id, machine);
		addStandardInventorySlots(inventory, 8, 88);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Shift-click is disabled, since there is no machine slot to exchange with.
		return ItemStack.EMPTY;
	}
}
