/*
 * Lays out the menu for RTGHeaterBlockEntity: container slots 0–14 in a 5×3 grid, slot 15 off to
 * the left, then the player inventory, with every machine slot gated by the block entity.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.blockentity.machine.RTGHeaterBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class RTGHeaterMenu extends BlockEntityMenu<RTGHeaterBlockEntity> {
	public RTGHeaterMenu(int syncId, Inventory inv, RTGHeaterBlockEntity blockEntity) {
		super(CursedMenus.HEATER_RT.get(), syncId, blockEntity, blockEntity);

		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 5; x++) {
				// Indices run by row; for example y=1, x=2 is container slot 7.
				this.addSlot(SlotFiltered.gated(blockEntity, y * 5 + x, 26 + 18 * x, 22+18*y));
			}
		}
		addSlot(SlotFiltered.gated(blockEntity, 15,4, 40));



		this.addStandardInventorySlots(inv, 8, 94);
	}
	@Override
	protected boolean usableBy(Player player) {
		return blockEntity().stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// 16 matches the machine slots 0–15 added ahead of the player inventory.
		return quickMoveFilteredUnsorted(player,index,16);
	}
}
