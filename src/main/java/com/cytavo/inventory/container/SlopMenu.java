/*
 * Builds the SlopBlockEntity menu with two machine slots ahead of the player inventory. It exposes
 * the block entity's synced values through typed getters and lets button 0 toggle the machine.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.material.Materials;
import com.hbm.inventory.slot.SlotFiltered;
import com.hbm.items.ModItems;
import com.cytavo.blockentity.machine.SlopBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SlopMenu extends BlockEntityMenu<SlopBlockEntity> {
	private final SyncedData data;

	public SlopMenu(int syncId, Inventory inv, SlopBlockEntity blockEntity) {
		super(CursedMenus.SLOP_REACTOR.get(), syncId, blockEntity, blockEntity);
		// The client starts from a class-keyed holder filled by sync; the server reads the block
		// entity directly.
		this.data = inv.player.level().isClientSide()
				? SyncedData.client(SlopBlockEntity.class)
				: SyncedData.of(blockEntity);
		this.addSlot(SlotFiltered.gated(blockEntity, 0,8, 17));
		this.addSlot(SlotFiltered.gated(blockEntity, 1,80, 53));

		this.addStandardInventorySlots(inv, 8, 84);
		this.addDataSlots(this.data);
	}

	/**
	 * Math.toIntExact throws ArithmeticException when a synced value falls outside the int range,
	 * rather than truncating it.
	 */
	public int fuel() { return Math.toIntExact(this.data.get("fuel")); }
	public int damage() { return Math.toIntExact(this.data.get("damage")); }
	public int partial() { return Math.toIntExact(this.data.get("partialConsumption")); }
	public int budget() { return Math.toIntExact(this.data.get("dynaMaxPartialConsumption")); }

	public long power() { return this.data.get("power"); }
	/**
	 * Any non-zero value counts as on.
	 */
	public boolean on() { return this.data.get("on") != 0; }

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return this.quickMove(player, index, false, stack -> {
			// From slot 0 or 1, the stack goes to the player inventory, tried from its end.
			if (index < 2) return moveItemStackToFiltered(stack, 2, this.slots.size(), true);
			if (stack.is(ModItems.ingotOf(Materials.URANIUM))) return moveItemStackToFiltered(stack, 0, 1, false);
			if (stack.is(Items.SNOWBALL)) return moveItemStackToFiltered(stack, 1, 2, false);
			// Any other item tries both machine slots, and their gates decide whether either one
			// accepts it.
			return moveItemStackToFiltered(stack, 0, 2, false);
		});
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Only id 0 reaches toggle, since && stops other ids before the call; the result is
		// whatever toggle returns.
		return id == 0 && this.blockEntity().toggle(player);
	}
}
