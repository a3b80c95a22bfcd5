/*
 * DFC core chamber menu with three machine slots above the player inventory. Each slot accepts
 * only what the chamber's canPlaceItem allows for that index.
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DfcCoreMenu extends BlockEntityMenu<DfcChamberBlockEntity> {
	public DfcCoreMenu(int id, Inventory inventory, DfcChamberBlockEntity core) {
		super(CursedMenus.DFC_CORE.get(), id, core);
		// Throws if the chamber has fewer than three slots, since slots 0-2 are bound by index.
		checkContainerSize(core, 3);
		addSlot(new SlotFiltered(core, 0, 80, 7, stack -> core.canPlaceItem(0, stack)));
		addSlot(new SlotFiltered(core, 1, 80, 39, stack -> core.canPlaceItem(1, stack)));
		addSlot(new SlotFiltered(core, 2, 80, 71, stack -> core.canPlaceItem(2, stack)));
		addStandardInventorySlots(inventory, 8, 122);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// 3 matches the machine slots added before the player inventory.
		return quickMoveUnsorted(player, index, 3);
	}
}
