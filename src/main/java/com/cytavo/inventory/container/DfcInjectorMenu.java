/*
 * Injector menu with four machine slots. Slots 0 and 2 are inputs filtered by the injector's
 * canPlaceItem, and slots 1 and 3 let players take items but never place them. Shift-click only
 * empties machine slots into the player inventory.
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class DfcInjectorMenu extends BlockEntityMenu<DfcInjectorBlockEntity> {
	public DfcInjectorMenu(int id, Inventory inventory, DfcInjectorBlockEntity injector) {
		super(CursedMenus.DFC_INJECTOR.get(), id, injector);
		checkContainerSize(injector, 4);
		addSlot(new SlotFiltered(injector, 0, 15, 16, stack -> injector.canPlaceItem(0, stack)));
		// Overriding mayPlace to false blocks hand insertion while still allowing items to be
		// taken out.
		addSlot(new Slot(injector, 1, 15, 52) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}
		});
		addSlot(new SlotFiltered(injector, 2, 146, 17, stack -> injector.canPlaceItem(2, stack)));
		addSlot(new Slot(injector, 3, 146, 53) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}
		});
		addStandardInventorySlots(inventory, 8, 84);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// The && short-circuits for player slots. For example, index 10 yields false before any
		// move, so nothing is shift-clicked into the injector.
		return quickMove(player, index, true, stack -> index < 4
			&& moveItemStackTo(stack, 4, this.slots.size(), true));
	}
}
