/*
 * Registers the PWR computer block entity with the ComputerCraft addon hook, building a
 * PWRComputerPeripheral for it and tying it to the LWR_SIGNAL block.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.compat.computercraft.ComputerCraft;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blocks.CursedBlocks;

public final class PWRComputerCompat {
	private PWRComputerCompat() {}

	public static void register() {
		ComputerCraft.addon(
				PWRComputerBlockEntity.class,
				PWRComputerPeripheral::new,
				false,
				new RegistryHandle[]{CursedBlocks.LWR_SIGNAL}
		);
	}
}
