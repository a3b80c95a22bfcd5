/*
 * Adds the terminal and two hatch blocks to the machines creative tab, then registers the view and
 * action payloads for the reactor menu.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.PWRMenuActionPayload;
import com.cytavo.packet.PWRMenuViewPayload;

import net.minecraft.world.item.ItemStack;

/** Creative-menu placement of the LWR terminal and reactor hatches, and registration of the
 * reactor menu payloads. */
public final class PWRTerminalContent {
	private PWRTerminalContent() {}

	public static void register() {
		// Each insertion is anchored on the block added just before it, so the tab reads
		// exchanger, terminal, hatch, alternate hatch.
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				CursedBlocks.LWR_EXCHANGER.id(),
				() -> new ItemStack(CursedBlocks.LWR_TERMINAL.get()));
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				CursedBlocks.LWR_TERMINAL.id(),
				() -> new ItemStack(CursedBlocks.REACTOR_HATCH.get()));
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				CursedBlocks.REACTOR_HATCH.id(),
				() -> new ItemStack(CursedBlocks.REACTOR_HATCH_ALT.get()));
		// Both menu payload types are registered in this same call, after the creative-tab
		// entries.
		PWRMenuViewPayload.register();
		PWRMenuActionPayload.register();
	}
}
