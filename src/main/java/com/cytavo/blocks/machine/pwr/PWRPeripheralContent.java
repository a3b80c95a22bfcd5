/*
 * Adds the signal and the two OCCS blocks to the machines creative tab, each after the LWR port.
 * It also registers ComputerCraft support only when that mod is loaded.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.compat.computercraft.ComputerCraft;
import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.machine.pwr.PWRComputerCompat;
import com.cytavo.blocks.CursedBlocks;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Peripheral blocks + their creative-menu placement. */
public final class PWRPeripheralContent {
	private PWRPeripheralContent() {}

	public static void register() {
		// Each of the three stacks is anchored on the port itself, not on the one inserted before
		// it.
		for (var per : List.of(CursedBlocks.LWR_SIGNAL, CursedBlocks.LWR_OCCS_IN, CursedBlocks.LWR_OCCS_OUT))
			CreativeContents.insertAfter(
					CreativeContents.Tab.MACHINES,
					CursedBlocks.LWR_PORT.id(),
					() -> new ItemStack(per.get()));
		// ComputerCraft integration is registered only when that mod is loaded
		if (ComputerCraft.LOADED)
			PWRComputerCompat.register();
	}
}
