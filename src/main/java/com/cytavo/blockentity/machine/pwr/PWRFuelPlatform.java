/*
 * Registers a sided item storage for each fuel element. Each lookup resolves to the column's
 * active owner cell and returns null when that owner is missing or no longer live.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blocks.CursedBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

public final class PWRFuelPlatform {
	private PWRFuelPlatform() {
	}

	public static void register() {
		ItemStorage.SIDED.registerForBlockEntity((be, side) -> {
			PWRFuelBlockEntity owner = be.itemOwner();
			return owner != null && owner.itemTransferLive()
					? ContainerStorage.of(owner, side)
					: null;
		}, CursedBlockEntities.LWR_ELEMENT.get());
	}
}
