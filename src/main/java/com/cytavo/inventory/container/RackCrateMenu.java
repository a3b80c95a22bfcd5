package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.inventory.container.CrateMenu;
import com.cytavo.blockentity.machine.storage.RackBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**Crate menu bound to the rack slot the player opened its inventory through. Valid while that slot still holds the same crate.*/
public final class RackCrateMenu extends CrateMenu {
	private final RackBlockEntity rack;
	private final int rackSlot;
	private final ItemStack target;

	public RackCrateMenu(int id, Inventory playerInv, RackBlockEntity rack, int rackSlot,
						 CrateType type, Container inv) {
		super(CursedMenus.RACK_CRATE.get(), id, playerInv, type, inv, rack);
		this.rack = rack;
		this.rackSlot = rackSlot;
		// Captured once at open. usableBy compares by identity, so any other stack put in the
		// slot, even an equal one, ends the menu.
		this.target = rack.crate(rackSlot);
		// Only the server registers this viewer with the rack; removed() unregisters it.
		if (!rack.getLevel().isClientSide()) rack.opened(this, playerInv.player);
	}

	/**Server: this crate is still this menu's. Client: the BE's display still shows a crate in the slot.*/
	@Override
	protected boolean usableBy(Player player) {
		if(player.level() != rack.getLevel()) return false;
		// The client checks the rack's synced display state for the slot instead of the captured
		// stack.
		boolean crateMatches = rack.getLevel().isClientSide()
				? !rack.displayStates().get(rackSlot).isAir()
				: rack.crate(rackSlot) == target && !target.isEmpty();
		// 64 is 8 squared, so the limit is 8 blocks from the rack's center.
		return crateMatches && player.distanceToSqr(Vec3.atCenterOf(rack.getBlockPos())) <= 64.0D;
	}

	@Override
	public void removed(Player player) {
		// The finally makes the rack drop this menu even if the parent close throws.
		try {
			super.removed(player);
		} finally {
			rack.closed(this);
		}
	}

	/**Which rack slot this menu is bound to.*/
	public int rackSlot() {
		return rackSlot;
	}
}
