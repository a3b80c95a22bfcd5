/*
 * Creative emitter menu with no machine slots, only the player inventory laid out at (8, 88).
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DfcCreativeEmitterMenu extends BlockEntityMenu<CreativeEmitterBlockEntity> {
	public DfcCreativeEmitterMenu(int id, Inventory inventory, CreativeEmitterBlockEntity machine) {
		super(CursedMenus.DFC_CREATIVE_EMITTER.get(), id, machine);
		addStandardInventorySlots(inventory, 8, 88);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// With no machine slots to move into, shift-click returns EMPTY and moves nothing.
		return ItemStack.EMPTY;
	}
}
