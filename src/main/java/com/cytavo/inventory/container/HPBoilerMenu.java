/*
 * Opens a menu on an HP boiler with five gated machine slots above the player inventory. Two menu
 * buttons teach the boiler its input or output from the stack on the cursor.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.items.machine.FuzzyMenuLearning;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class HPBoilerMenu extends BlockEntityMenu<HPBoilerBlockEntity> {
	/** Menu button ids: learn the carried stack as the boiler's input or output. */
	public static final int LEARN_INPUT = 100;
	public static final int LEARN_OUTPUT = 101;

	public HPBoilerMenu(final int id, final Inventory inventory, final HPBoilerBlockEntity boiler) {
		super(CursedMenus.HP_BOILER.get(), id, boiler, boiler);
		addSlot(SlotFiltered.gated(boiler, 0, 26, 17));
		addSlot(SlotFiltered.gated(boiler, 1, 26, 53));
		addSlot(SlotFiltered.gated(boiler, 2, 134, 17));
		addSlot(SlotFiltered.gated(boiler, 3, 134, 53));
		addSlot(SlotFiltered.gated(boiler, 4, 71, 53));
		addStandardInventorySlots(inventory, 8, 103);
	}

	@Override
	protected boolean usableBy(final Player player) {
		return blockEntity().stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		// Menu indices 0 to 4 are the machine slots, so player slots start at 5.
		return quickMoveFilteredUnsorted(player, index, 5);
	}

	@Override
	public boolean clickMenuButton(final Player player, final int id) {
		// Spectators and players for whom the menu is no longer valid get false, so nothing is
		// learned.
		if (player.isSpectator() || !stillValid(player)) return false;
		return switch (id) {
			// Both buttons pass the carried stack, not a slot's contents, to the learning helper
			// along with the matching boiler field.
			case LEARN_INPUT -> FuzzyMenuLearning.ordinary(player, getCarried(), blockEntity().input);
			case LEARN_OUTPUT -> FuzzyMenuLearning.ordinary(player, getCarried(), blockEntity().output);
			default -> false;
		};
	}
}
