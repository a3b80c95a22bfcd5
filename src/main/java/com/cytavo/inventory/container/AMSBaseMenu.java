/*
 * Builds the container menu for the AMS base block entity, with sixteen machine slots, the player
 * inventory and a set of synced values that the screen reads through the typed getters. On the
 * server the synced values come from the block entity. On the client they start from
 * SyncedData.client, so the getters only reflect the machine after synchronisation has filled
 * them. Shift-clicks route items by type into matching machine slots, and each of the four menu
 * buttons acts on one of the block entity's tanks.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.slot.SlotFiltered;
import com.hbm.items.ModItems;
import com.hbm.items.machine.CatalystItem;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.items.special.AMSCoreItem;
import com.hbm.platform.Caps;
import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.items.machine.FuzzyMenuLearning;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AMSBaseMenu extends BlockEntityMenu<AMSBaseBlockEntity> {
	private final SyncedData data;

	public AMSBaseMenu(int id, Inventory inventory, AMSBaseBlockEntity entity) {
		super(CursedMenus.AMS_BASE.get(), id, entity, entity);
		this.data = inventory.player.level().isClientSide() ? SyncedData.client(AMSBaseBlockEntity.class) : SyncedData.of(entity);
		// Slots 0 to 7 come in pairs: each even index is a gated slot, and the odd index after it
		// uses SlotFiltered.NONE and sits 36 pixels lower.
		this.addSlot(SlotFiltered.gated(entity, 0, 8, 18));
		this.addSlot(new SlotFiltered(entity, 1, 8, 54, SlotFiltered.NONE));
		this.addSlot(SlotFiltered.gated(entity, 2, 152, 18));
		this.addSlot(new SlotFiltered(entity, 3, 152, 54, SlotFiltered.NONE));
		this.addSlot(SlotFiltered.gated(entity, 4, 8, 72));
		this.addSlot(new SlotFiltered(entity, 5, 8, 108, SlotFiltered.NONE));
		this.addSlot(SlotFiltered.gated(entity, 6, 152, 72));
		this.addSlot(new SlotFiltered(entity, 7, 152, 108, SlotFiltered.NONE));
		this.addSlot(SlotFiltered.gated(entity, 8, 80, 45));
		this.addSlot(SlotFiltered.gated(entity, 9, 62, 63));
		this.addSlot(SlotFiltered.gated(entity, 10, 98, 63));
		this.addSlot(SlotFiltered.gated(entity, 11, 80, 81));
		this.addSlot(SlotFiltered.gated(entity, 12, 80, 63));
		// Indices 13 to 15 form one row with 18-pixel steps, so they sit at x 62, 80 and 98.
		for (int i = 13; i < 16; ++i) {
			this.addSlot(SlotFiltered.gated(entity, i, 62 + (i - 13) * 18, 108));
		}
		// Player inventory slots are added after the sixteen machine slots, so their menu indices
		// start at 16, which quickMoveStack relies on.
		this.addStandardInventorySlots(inventory, 8, 140);
		this.addDataSlots(this.data);
	}

	public long power() {
		return this.data.get("power");
	}

	public int heat() {
		// Math.toIntExact throws ArithmeticException if the synced long does not fit in an int,
		// and the same holds for the other int getters.
		return Math.toIntExact(this.data.get("heat"));
	}

	public int field() {
		return Math.toIntExact(this.data.get("field"));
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
			// Indices below 16 are machine slots and go back into the player inventory with the
			// reverse flag set. Anything else is routed by item type, and fluid identifiers are
			// tested before the general fluid-store check so they are not treated as containers.
			if (index < 16) {
				return this.moveItemStackToFiltered(stack, 16, this.slots.size(), true);
			}
			if (stack.getItem() instanceof FluidIdentifierItem) {
				return this.moveToTankInputs(stack);
			}
			if (stack.getItem() instanceof CatalystItem) {
				return this.moveItemStackToFiltered(stack, 8, 12, false);
			}
			if (stack.getItem() instanceof AMSCoreItem) {
				return this.moveItemStackToFiltered(stack, 12, 13, false);
			}
			if (stack.getItem() == ModItems.SAT_CHIP.get()) {
				return this.moveItemStackToFiltered(stack, 13, 16, false);
			}
			if (Caps.findFluidStore(stack) != null) {
				return this.moveToTankInputs(stack);
			}
			return false;
		});
	}

	private boolean moveToTankInputs(ItemStack stack) {
		// Tries only the even slots 0, 2, 4 and 6, one at a time, and stops at the first that
		// accepts the stack; a fluid container goes to slot 0, and if that move fails it tries
		// slot 2, and so on.
		for (int i = 0; i < 8; i += 2) {
			if (this.moveItemStackToFiltered(stack, i, i + 1, false)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// The range check runs first so tanks[id] is never indexed outside 0 to 3, and stillValid
		// is checked before anything touches the carried stack.
		return id >= 0 && id < 4 && this.stillValid(player) && FuzzyMenuLearning.ordinary(player, this.getCarried(), this.blockEntity().tanks[id]);
	}
}
