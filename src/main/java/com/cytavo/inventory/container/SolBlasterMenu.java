/*
 * Builds the SolBlasterBlockEntity menu: five single slots, a 5×3 grid of container slots 5–19,
 * then the player inventory. It also tells the block entity when a player opens and closes the
 * menu.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.blockentity.machine.SolBlasterBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SolBlasterMenu extends BlockEntityMenu<SolBlasterBlockEntity> {
	public SolBlasterMenu(int syncId, Inventory inv, SolBlasterBlockEntity blockEntity) {
		super(CursedMenus.SOL_BLASTER.get(), syncId, blockEntity);
		this.addSlot(SlotFiltered.gated(blockEntity, 0, 23, 23));
		this.addSlot(SlotFiltered.gated(blockEntity, 1, 8, 77));
		this.addSlot(SlotFiltered.gated(blockEntity, 2, 26, 77));
		this.addSlot(SlotFiltered.gated(blockEntity, 3, 8, 95));
		this.addSlot(SlotFiltered.gated(blockEntity, 4, 26, 95));
		// x is the outer loop, so slots are added column by column while container indices run by
		// row; for example menu index 6 holds container slot 10 (x=0, y=1).
		for (int x = 0; x < 5; x++)
			for (int y = 0; y < 3; y++)
				this.addSlot(SlotFiltered.gated(blockEntity, 5 + x + y*5, 80 + x*18, 59 + y*18));
		this.addStandardInventorySlots(inv, 8, 145);
		// Called on both sides; removed pairs it with stopOpen.
		blockEntity.startOpen(inv.player);
	}

	@Override public void removed(Player player) {
		super.removed(player);
		this.blockEntity().stopOpen(player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// 20 is the number of machine slots, 0–19.
		return this.quickMoveFilteredUnsorted(player, index, 20);
	}
}
