/*
 * Opens a slotless menu on a duct gauge. Clicks and shift-clicks do nothing, and the menu stays
 * usable only while the player is in the gauge's level and close to it.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Owns no item slots of its own. */
public final class DuctGaugeMenu extends BlockEntityMenu<DuctGaugeBlockEntity> {
	public DuctGaugeMenu(final int id, final Inventory inventory, final DuctGaugeBlockEntity gauge) {
		super(CursedMenus.FLUID_DUCT_GAUGE.get(), id, gauge, null);
	}

	@Override
	protected boolean usableBy(final Player player) {
		final DuctGaugeBlockEntity gauge = blockEntity();
		// A squared distance of 64 keeps the player within 8 blocks of the block's centre.
		return gauge.getLevel() == player.level()
			&& player.distanceToSqr(Vec3.atCenterOf(gauge.getBlockPos())) <= 64;
	}

	@Override
	public void clicked(final int slot, final int button, final ContainerInput input, final Player player) {
		// No item slots to manipulate.
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		// With no slots to move between, every shift-click returns an empty stack.
		return ItemStack.EMPTY;
	}
}
