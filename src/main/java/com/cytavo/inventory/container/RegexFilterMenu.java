package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.machine.RegexFilterBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 0   cartridge
 * 1-27  backpack
 * 28-36 hotbar
 */
public final class RegexFilterMenu extends BlockEntityMenu<RegexFilterBlockEntity> {
	private final DataSlot status = DataSlot.standalone();
	private final DataSlot response = DataSlot.standalone();
	/** Set while the expression is being edited; all slots are hidden then. */
    public boolean editing;

	public RegexFilterMenu(int syncId, Inventory playerInventory, RegexFilterBlockEntity filter) {
		super(CursedMenus.REGEX_FILTER.get(), syncId, filter);
		// Menu slot 0 is the cartridge. Player indices 9-35 become menu slots 1-27 and hotbar 0-8
		// becomes 28-36.
		this.addSlot(slot(filter, 0, 8, 35));
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 9; x++)
				this.addSlot(slot(playerInventory, 9 + x + y * 9, 8 + x * 18, 103 + y * 18));
		for (int x = 0; x < 9; x++)
			this.addSlot(slot(playerInventory, x, 8 + x * 18, 161));
		// Both values reach the client as data slots, which is why the counter stays within 16
		// bits.
		this.addDataSlot(status);
		this.addDataSlot(response);
		// send the filter's state to the player opening it
		if (playerInventory.player instanceof ServerPlayer player) filter.syncTo(player);
	}

	/** Slots are inactive while the expression is being written; the filter's own slot only
	 *  accepts what the filter allows. */
	private Slot slot(Container container, int index, int x, int y) {
		return new Slot(container, index, x, y) {
			@Override public boolean isActive() { return !editing; }
			@Override public boolean mayPlace(ItemStack stack) {
				// Only the filter's own slot is restricted; player slots accept anything.
				return container != blockEntity() || blockEntity().canPlaceItem(0, stack);
			}
		};
	}

	/** Counter bumped on every response, wrapping at 16 bits, so a repeated refusal is still new. */
	public int response() {
		return response.get();
	}

	/** The refusal stamped by the last response. */
	public RegexFilterBlockEntity.Refusal responseRefusal() {
		// Throws if status holds an ordinal outside Refusal's values.
		return RegexFilterBlockEntity.Refusal.values()[status.get()];
	}

	/** The stamped refusal, or the block entity's evaluation refusal while none is stamped. */
	public RegexFilterBlockEntity.Refusal refusal() {
		// Status 0 means nothing is stamped, so the block entity's evaluation is shown instead.
		return status.get() == 0 ? blockEntity().evaluationRefusal()
			: RegexFilterBlockEntity.Refusal.values()[status.get()];
	}

	/** Stamped by the block entity. Bumps the counter so a repeated refusal still registers. */
	public void respond(RegexFilterBlockEntity.Refusal refusal) {
		status.set(refusal.ordinal());
		// Masked to 16 bits, so 0xFFFF + 1 wraps to 0. The change itself signals a new response,
		// even when the refusal repeats.
		response.set((response.get() + 1) & 0xFFFF);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Only slot 0 belongs to the filter; the rest are the player's.
		return this.quickMoveFilteredUnsorted(player, index, 1);
	}
}
