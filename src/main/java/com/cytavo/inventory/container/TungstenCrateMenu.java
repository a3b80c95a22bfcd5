/*
 * Opens a tungsten-type crate menu over CrateTungstenBlockEntity and keeps a typed reference to
 * it.
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.storage.CrateTungstenBlockEntity;
import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.inventory.container.CrateMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class TungstenCrateMenu extends CrateMenu {
	private final CrateTungstenBlockEntity crate;

	public TungstenCrateMenu(int id, Inventory playerInv, CrateTungstenBlockEntity crate) {
		super(CursedMenus.CRATE_TUNGSTEN.get(), id, playerInv, CrateType.TUNGSTEN, crate);
		this.crate = crate;
	}

	public CrateTungstenBlockEntity blockEntity() { return crate; }

	@Override
	protected boolean usableBy(Player player) {
		// Usable only from the crate's own level and within 8 blocks of its centre, since the
		// squared distance is compared against 64, which is 8 squared.
		return crate.getLevel() == player.level()
				&& player.distanceToSqr(Vec3.atCenterOf(crate.getBlockPos())) <= 64.0D;
	}
}
