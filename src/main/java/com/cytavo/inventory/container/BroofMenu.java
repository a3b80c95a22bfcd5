/*
 * Builds a 54-slot storage menu for the Broof block entity plus the player inventory, usable
 * within 8 blocks of the block.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.blockentity.machine.storage.BroofBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class BroofMenu extends BlockEntityMenu<BroofBlockEntity> {
	public BroofMenu(int id, Inventory inventory, BroofBlockEntity broof) {
		super(CursedMenus.BROOF.get(), id, broof, broof);
		// The slot index is x + y * 9, laid out in six rows of nine, so slot 10 is x 1, y 1 at
		// pixel (26, 36).
		for (int y = 0; y < 6; ++y) for (int x = 0; x < 9; ++x) this.addSlot(SlotFiltered.gated(broof, x + y * 9, 8 + x * 18, 18 + y * 18));
		this.addStandardInventorySlots(inventory, 8, 140);
	}

	@Override
	protected boolean usableBy(Player player) {
		BroofBlockEntity broof = this.blockEntity();
		return broof.getLevel() == player.level() && player.distanceToSqr(Vec3.atCenterOf(broof.getBlockPos())) <= 64;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int slot) {
		// The 54 marks where machine slots end and player slots begin.
		return this.quickMoveFilteredUnsorted(player, slot, 54);
	}
}
