/*
 * Builds the SaltSeparatorBlockEntity menu: 14 machine slots at menu indices 0–13, then the player
 * inventory, plus synced values read by power() and maxPower(). Buttons 0–9 each pass the carried
 * stack to FuzzyMenuLearning together with one of the block entity's buffers or tanks. Quick-move
 * sorts incoming stacks by kind into battery, blueprint, upgrade and fluid-container slots.
 */
package com.cytavo.inventory.container;

import com.hbm.api.energymk2.EnergyItem;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.slot.SlotFiltered;
import com.hbm.items.machine.BlueprintsItem;
import com.hbm.items.machine.upgrade.MachineUpgradeItem;
import com.hbm.platform.Caps;
import com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity;
import com.cytavo.items.machine.FuzzyMenuLearning;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SaltSeparatorMenu extends BlockEntityMenu<SaltSeparatorBlockEntity> {
	private final SyncedData data;

	public SaltSeparatorMenu(int syncId, Inventory inv, SaltSeparatorBlockEntity blockEntity) {
		super(CursedMenus.SALT_SEPARATOR.get(), syncId, blockEntity, blockEntity);
		// The client gets a holder keyed by the block-entity class and filled by sync; the server
		// reads from the live block entity.
		this.data = inv.player.level().isClientSide()
				? SyncedData.client(SaltSeparatorBlockEntity.class)
				: SyncedData.of(blockEntity);
		this.addSlot(SlotFiltered.gated(blockEntity, 0,152, 81));//battery
		this.addSlot(SlotFiltered.gated(blockEntity, 1,35, 126));//blueprints
		this.addSlot(SlotFiltered.gated(blockEntity, 2,152, 108));//upgrades
		this.addSlot(SlotFiltered.gated(blockEntity, 3,152, 126));//upgrades
		for (int i = 0; i < 2; i++)
			this.addSlot(SlotFiltered.gated(blockEntity, 4+i,26+i*18, 54));
		for (int i = 0; i < 2; i++)
			this.addSlot(new SlotFiltered(blockEntity, 6+i,26+i*18, 72, SlotFiltered.NONE));
		for (int i = 0; i < 3; i++)
			this.addSlot(SlotFiltered.gated(blockEntity, 8+i,80+i*18, 54));
		for (int i = 0; i < 3; i++)
			this.addSlot(new SlotFiltered(blockEntity, 11+i,80+i*18, 72, SlotFiltered.NONE));

		this.addStandardInventorySlots(inv, 8, 174);
		this.addDataSlots(this.data);
	}

	public long power() { return this.data.get("power"); }
	public long maxPower() { return this.data.get("maxPower"); }

	/**
	 * Returns true at the first view holding more than zero; a store with no views, or only empty
	 * ones, counts as unfilled.
	 */
	private static boolean filled(Storage<FluidVariant> store) {
		for (StorageView<FluidVariant> view : store) if (view.getAmount() > 0) return true;
		return false;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Button ids come from the client, so the menu must still be usable before any tank is
		// touched.
		if (!this.stillValid(player)) return false;
		SaltSeparatorBlockEntity be = this.blockEntity();
		return switch (id) {
			case 0 -> FuzzyMenuLearning.tagged(player, this.getCarried(), be.salt);
			case 1 -> FuzzyMenuLearning.tagged(player, this.getCarried(), be.bufferInput);
			case 2 -> FuzzyMenuLearning.tagged(player, this.getCarried(), be.bufferOutput);
			// id - 3 maps buttons 3 and 4 to input tanks 0 and 1; likewise id - 5 maps buttons 5–7
			// to output tanks 0–2, so id 6 reaches outputTanks[1].
			case 3, 4 -> FuzzyMenuLearning.ordinary(player, this.getCarried(), be.inputTanks[id - 3]);
			case 5, 6, 7 -> FuzzyMenuLearning.ordinary(player, this.getCarried(), be.outputTanks[id - 5]);
			case 8 -> FuzzyMenuLearning.ordinary(player, this.getCarried(), be.concentrationInput);
			case 9 -> FuzzyMenuLearning.ordinary(player, this.getCarried(), be.concentrationOutput);
			default -> false;
		};
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return this.quickMove(player, index, false, stack -> {
			// Stacks from machine slots go into the player inventory, searched from its end.
			if (index < 14) return moveItemStackToFiltered(stack, 14, this.slots.size(), true);
			// The checks run in this order, so an energy item that also exposes a fluid store goes
			// to the battery slot, not the tank slots.
			if (EnergyItem.matches(stack)) return moveItemStackToFiltered(stack, 0, 1, false);
			if (stack.getItem() instanceof BlueprintsItem) return moveItemStackToFiltered(stack, 1, 2, false);
			if (MachineUpgradeItem.isUpgrade(stack)) return moveItemStackToFiltered(stack, 2, 4, false);
			var store = Caps.findFluidStore(stack);
			// A stack of no recognised kind stays where it is.
			if (store == null) return false;
			// Fluid containers holding any fluid go to slots 4–5; empty ones go to 8–10.
			return filled(store)
					? moveItemStackToFiltered(stack, 4, 6, false)
					: moveItemStackToFiltered(stack, 8, 11, false);
		});
	}
}
