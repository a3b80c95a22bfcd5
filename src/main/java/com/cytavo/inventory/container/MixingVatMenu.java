/*
 * Opens a menu on a mixing vat with thirteen machine slots ahead of the player inventory, and
 * syncs power and progress through a SyncedData. Shift-clicking sends player stacks to machine
 * slots by kind. Menu buttons clear the output or learn the carried stack as a tagged input or
 * output.
 */
package com.cytavo.inventory.container;

import com.hbm.api.energymk2.EnergyItem;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.slot.SlotFiltered;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.items.machine.upgrade.MachineUpgradeItem;
import com.hbm.platform.Caps;
import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.items.machine.FuzzyMenuLearning;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class MixingVatMenu extends BlockEntityMenu<MixingVatBlockEntity> {
	private static final int MACHINE_SLOTS = 13;
	private final SyncedData data;

	public MixingVatMenu(final int id, final Inventory inventory, final MixingVatBlockEntity entity) {
		super(CursedMenus.MIXINGVAT.get(), id, entity, entity);
		// The client gets a placeholder keyed by the block entity class; only the server reads
		// live values off the entity.
		data = inventory.player.level().isClientSide() ? SyncedData.client(MixingVatBlockEntity.class) : SyncedData.of(entity);
		addSlot(SlotFiltered.gated(entity, 0, 186, 55));
		addSlot(SlotFiltered.gated(entity, 1, 186, 86));
		addSlot(SlotFiltered.gated(entity, 2, 186, 104));
		addSlot(SlotFiltered.gated(entity, 13, 44, 17));
		addSlot(new SlotFiltered(entity, 14, 44, 53, SlotFiltered.NONE));
		// Columns form the outer loop, so menu indices 5 to 10 map to container slots 15, 18, 16,
		// 19, 17, 20.
		for (int x = 0; x <= 2; x++) {
			for (int y = 0; y <= 1; y++)
				addSlot(SlotFiltered.gated(entity, 15 + x + y * 3, 71 + x * 18, 17 + y * 18));
		}
		addSlot(SlotFiltered.gated(entity, 21, 7, 17));
		addSlot(new SlotFiltered(entity, 22, 7, 53, SlotFiltered.NONE));
		addStandardInventorySlots(inventory, 8, 121);
		addDataSlots(data);
	}

	/** Synced stored power. */
	public long power() {
		return data.get("power");
	}

	/** Synced process progress. */
	public int progress() {
		return (int)data.get("progress");
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		return quickMove(player, index, false, stack -> {
			// Stacks in machine slots go to the player slots. For other stacks the first matching
			// rule wins; for example, a fluid identifier only ever tries menu slot 11, which is
			// container slot 21.
			if (index < MACHINE_SLOTS) return moveItemStackToFiltered(stack, MACHINE_SLOTS, slots.size(), true);
			if (stack.getItem() instanceof FluidIdentifierItem) return moveItemStackToFiltered(stack, 11, 12, false);
			if (EnergyItem.matches(stack)) return moveItemStackToFiltered(stack, 0, 1, false);
			if (MachineUpgradeItem.isUpgrade(stack)) return moveItemStackToFiltered(stack, 1, 3, false);
			// Fuel fills menu slots 5 to 10, the six grid slots.
			if (MixingVatBlockEntity.fuel(stack) != null) return moveItemStackToFiltered(stack, 5, 11, false);
			if (Caps.findFluidStore(stack) != null) return moveItemStackToFiltered(stack, 3, 4, false);
			return false;
		});
	}

	@Override
	public boolean clickMenuButton(final Player player, final int id) {
		if (!stillValid(player)) return false;
		// Button 0 is handled before the switch and always reports success.
		if (id == 0) {
			blockEntity().clearOutput();
			return true;
		}
		return switch (id) {
			case 1 -> FuzzyMenuLearning.tagged(player, getCarried(), blockEntity().input);
			case 2 -> FuzzyMenuLearning.tagged(player, getCarried(), blockEntity().output);
			default -> false;
		};
	}
}
