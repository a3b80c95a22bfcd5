/*
 * Exchanger menu with one machine slot, index 0, above the player inventory. Shift-click goes
 * through quickMoveUnsorted with a machine slot count of one.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class DfcExchangerMenu extends BlockEntityMenu<CoreExchangerBlockEntity> {
	public DfcExchangerMenu(int id, Inventory inventory, CoreExchangerBlockEntity machine) {
		super(CursedMenus.DFC_EXCHANGER.get(), id, machine);
		// A plain Slot with no placement filter, unlike the SlotFiltered slots in the core and
		// injector menus.
		addSlot(new Slot(machine, 0, 62, 67));
		addStandardInventorySlots(inventory, 8, 102);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return quickMoveUnsorted(player, index, 1);
	}
}
