package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;

public final class DfcPulserMenu extends BlockEntityMenu<CorePulserBlockEntity> {
	/** Synchronized with the client through a data slot; -1 before any attempt, then 1 if accepted, 0 if not. */
	public int authentication = -1;
	/**
	 * Changes on every attempt, so the client can tell a new result apart even when the accepted
	 * value repeats.
	 */
	public int authenticationSerial;
	/**
	 * Long.MIN_VALUE means not authorized, since game time never falls that low.
	 */
	private long authorizedUntil = Long.MIN_VALUE;

	public DfcPulserMenu(int id, Inventory inventory, CorePulserBlockEntity machine) {
		super(CursedMenus.DFC_PULSER.get(), id, machine);
		addStandardInventorySlots(inventory, 8, 88);
		addDataSlot(new DataSlot() {
			@Override public int get() { return authentication; }
			@Override public void set(int value) { authentication = value; }
		});
		addDataSlot(new DataSlot() {
			@Override public int get() { return authenticationSerial; }
			@Override public void set(int value) { authenticationSerial = value; }
		});
	}

	/// Checks the code with the pulser; if accepted, this menu stays authorized for 5 ticks.
	public boolean authenticate(Player player, String code, boolean initialize) {
		// Wraps within 15 bits so the value stays non-negative when data slots sync. For example,
		// 32767 goes to 0.
		authenticationSerial = authenticationSerial + 1 & 0x7FFF;
		boolean accepted = blockEntity().authorize(code, initialize);
		authentication = accepted ? 1 : 0;
		// Accepted at game time 100, the menu stays authorized through tick 105, inclusive.
		if (accepted) authorizedUntil = player.level().getGameTime() + 5;
		else authorizedUntil = Long.MIN_VALUE;
		return accepted;
	}

	/// True only while the menu is still valid and a recent authentication has not expired.
	public boolean authorized(Player player) {
		return stillValid(player) && player.level().getGameTime() <= authorizedUntil;
	}

	@Override
	public void removed(Player player) {
		// Revokes authorization before teardown, so a closed menu can never pass authorized().
		authorizedUntil = Long.MIN_VALUE;
		super.removed(player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}
}
