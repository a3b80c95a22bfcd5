/*
 * Opens a slotless menu on an elevator floor block entity; the block entity decides validity and
 * shift-clicks are ignored.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ElevatorFloorMenu extends BlockEntityMenu<ElevatorFloorBlockEntity> {
	public ElevatorFloorMenu(final int id, final Inventory inventory, final ElevatorFloorBlockEntity floor) {
		super(CursedMenus.ELEVATOR_FLOOR.get(), id, floor);
	}

	@Override
	protected boolean usableBy(final Player player) {
		// Validity is left entirely to the block entity's own stillValid check.
		return blockEntity().stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		return ItemStack.EMPTY;
	}
}
