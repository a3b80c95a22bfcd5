/*
 * Builds the container menu for the AMS driver block entity, with four machine slots, the player
 * inventory and synced values exposed through typed getters. On the server the values are read
 * from the block entity, while the client starts from SyncedData.client and depends on
 * synchronisation. Shift-clicking sends fluid identifiers and fluid stores to slot 0, the three
 * listed parts to slot 2 and energy items to slot 3. One button acts on the block entity's tank.
 */
package com.cytavo.inventory.container;

import com.hbm.api.energymk2.EnergyItem;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.slot.SlotFiltered;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.platform.Caps;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.FuzzyMenuLearning;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AMSDriverMenu extends BlockEntityMenu<AMSDriverBlockEntity> {
	private final SyncedData data;

	public AMSDriverMenu(int id, Inventory inventory, AMSDriverBlockEntity entity) {
		super(CursedMenus.AMS_DRIVER.get(), id, entity, entity);
		this.data = inventory.player.level().isClientSide() ? SyncedData.client(AMSDriverBlockEntity.class) : SyncedData.of(entity);
		this.addSlot(SlotFiltered.gated(entity, 0, 44, 17));
		this.addSlot(new SlotFiltered(entity, 1, 44, 53, SlotFiltered.NONE));
		this.addSlot(SlotFiltered.gated(entity, 2, 80, 53));
		this.addSlot(SlotFiltered.gated(entity, 3, 116, 53));
		// Player inventory slots start at menu index 4, right after the machine slots.
		this.addStandardInventorySlots(inventory, 8, 84);
		this.addDataSlots(this.data);
	}

	public long power() {
		return this.data.get("power");
	}

	public int heat() {
		return Math.toIntExact(this.data.get("heat"));
	}

	public int efficiency() {
		return Math.toIntExact(this.data.get("efficiency"));
	}

	public int warning() {
		return Math.toIntExact(this.data.get("warning"));
	}

	public int mode() {
		return Math.toIntExact(this.data.get("mode"));
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return this.quickMove(player, index, false, stack -> {
			// Machine slots 0 to 3 empty into the player inventory with the reverse flag set. The
			// checks below run in order, so the first matching type decides the target slot.
			if (index < 4) {
				return this.moveItemStackToFiltered(stack, 4, this.slots.size(), true);
			}
			if (stack.getItem() instanceof FluidIdentifierItem) {
				return this.moveItemStackToFiltered(stack, 0, 1, false);
			}
			if (EnergyItem.matches(stack)) {
				return this.moveItemStackToFiltered(stack, 3, 4, false);
			}
			Item item = stack.getItem();
			if (item == CursedItems.AMS_MUZZLE.get() || item == CursedItems.AMS_FOCUS_LIMITER.get() || item == CursedItems.AMS_FOCUS_BOOSTER.get()) {
				return this.moveItemStackToFiltered(stack, 2, 3, false);
			}
			if (Caps.findFluidStore(stack) != null) {
				return this.moveItemStackToFiltered(stack, 0, 1, false);
			}
			return false;
		});
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Only button id 0 is accepted, and stillValid is checked before the tank is touched.
		return id == 0 && this.stillValid(player) && FuzzyMenuLearning.ordinary(player, this.getCarried(), this.blockEntity().tank);
	}
}
