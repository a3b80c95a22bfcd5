/*
 * Builds the menu over RTGBlastFurnaceBlockEntity and routes shift-clicks between its slots and
 * the player's. Menu indices 0–1 are gated inputs, 2 is the output, 3–8 are pellet slots, 9–44 are
 * the 36 standard player slots, and 45 is one more machine slot added after them. Quick-move
 * therefore treats 45 as a machine slot even though it sits past the player range.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.hbm.inventory.slot.SlotRecipeOutput;
import com.hbm.items.machine.RTGPelletItem;
import com.cytavo.blockentity.machine.RTGBlastFurnaceBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class RTGBlastFurnaceMenu extends BlockEntityMenu<RTGBlastFurnaceBlockEntity> {
	public RTGBlastFurnaceMenu(int syncId, Inventory inv, RTGBlastFurnaceBlockEntity blockEntity) {
		super(CursedMenus.MACHINE_DIFURNACE_RTG.get(), syncId, blockEntity, blockEntity);

		addSlot(SlotFiltered.gated(blockEntity, 0,80,18));
		addSlot(SlotFiltered.gated(blockEntity, 1,80,54));
		addSlot(new SlotRecipeOutput(inv.player,blockEntity,2,134,36));
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 2; x++) {
				// Maps the 2×3 grid to container slots 3–8 row by row; for example y=2, x=1 gives
				// 3+4+1=8.
				int z = 3+y*2+x;
				// Only RTGPelletItem stacks fit, and the block entity's own check must also pass;
				// z is a fresh local on each pass, so each lambda keeps its own index.
				this.addSlot(new SlotFiltered(blockEntity, z, 22 + 18 * x, 18 + 18 * y, stack -> stack.getItem() instanceof RTGPelletItem && blockEntity.canPlaceItem(z, stack)));
			}
		}
		this.addStandardInventorySlots(inv, 8, 84);
		// Container slot 9 is added after the player slots, so it lands at menu index 45.
		addSlot(SlotFiltered.gated(blockEntity, 9,4, 36));
	}
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// index == 2 flags the output slot. From player slots 9–44, pellets go to 3–8 and anything
		// else to 0–1. From any machine slot, 45 included, stacks go back to 9–44, searched from
		// the end.
		return quickMove(player,index,index == 2,stack -> {
			if (index >= 9 && index != 45)
				return stack.getItem() instanceof RTGPelletItem ? moveItemStackToFiltered(stack, 3, 9, false) : moveItemStackToFiltered(stack, 0, 2, false);
			else return moveItemStackToFiltered(stack, 9, 45, true);
		});
	}
	@Override
	protected boolean usableBy(Player player) {
		return blockEntity().stillValid(player);
	}
}
