/*
 * Zirnox reactor menu with 28 machine slots ahead of the player inventory. Slots 0-23 are fuel
 * slots positioned by ZirnoxFuelLayout, and 24-27 are carbon dioxide and water slots. The
 * reactor's own checks decide what may be placed. The menu can also set the reactor's valve,
 * remembering the last state so it can close the valve when the screen is removed.
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.blockentity.machine.ZirnoxFuelLayout;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CursedZirnoxMenu extends BlockEntityMenu<ReactorZirnoxBlockEntity> {
	private boolean valve;

	public CursedZirnoxMenu(int id, Inventory inventory, ReactorZirnoxBlockEntity owner) {
		super(CursedMenus.ZIRNOX.get(), id, owner, owner);
		for (int slot = 0; slot < 24; slot++) {
			// Copied each iteration because the lambda needs an effectively final index.
			int fuelSlot = slot;
			addSlot(new SlotFiltered(owner, slot, ZirnoxFuelLayout.slotX(slot), ZirnoxFuelLayout.slotY(slot),
				stack -> owner.canPlaceItem(fuelSlot, stack)));
		}
		// Accepts only stacks whose carbon dioxide container content is above zero; slot 26
		// applies the same test for water.
		addSlot(new SlotFiltered(owner, 24, 6, 81, stack -> owner.carbonDioxide.containerContent(stack) > 0L));
		addSlot(new SlotFiltered(owner, 25, 6, 99, SlotFiltered.NONE));
		addSlot(new SlotFiltered(owner, 26, 193, 81, stack -> owner.water.containerContent(stack) > 0L));
		addSlot(new SlotFiltered(owner, 27, 193, 99, SlotFiltered.NONE));
		addStandardInventorySlots(inventory, 27, 161);
	}

	public void valve(boolean open) {
		blockEntity().cursed$valveOpen(open);
		this.valve = open;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Sends a close only if this menu last set the valve open, so the valve is not left open
		// once the screen is gone.
		if (this.valve) valve(false);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Indices 0-27 are machine slots and move into the player inventory, filling from the end.
		// Player slots move into 0-27, where each slot's filter decides what fits.
		return quickMove(player, index, false, stack -> index < 28
			? moveItemStackTo(stack, 28, this.slots.size(), true)
			: moveItemStackTo(stack, 0, 28, false));
	}
}
