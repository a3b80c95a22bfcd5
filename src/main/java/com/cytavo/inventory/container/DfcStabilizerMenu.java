/*
 * Opens a menu on a DFC stabilizer with one machine slot followed by the standard player
 * inventory; that slot accepts only stacks the block entity's canPlaceItem allows for its slot 0.
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DfcStabilizerMenu extends BlockEntityMenu<DfcStabilizerBlockEntity> {
	public DfcStabilizerMenu(final int id, final Inventory inventory, final DfcStabilizerBlockEntity machine) {
		super(CursedMenus.DFC_STABILIZER.get(), id, machine);
		addSlot(new SlotFiltered(machine, 0, 80, 17, stack -> machine.canPlaceItem(0, stack)));
		addStandardInventorySlots(inventory, 8, 84);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		// The single machine slot sits at menu index 0, so 1 is where the player slots begin.
		return quickMoveUnsorted(player, index, 1);
	}
}
