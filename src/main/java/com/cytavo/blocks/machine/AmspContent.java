/*
 * Adds the AMSP analyzer and then the AMSP receiver to the machines creative tab, each one after a
 * given anchor entry.
 */
package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Places the AMSP analyzer and receiver in the machines creative tab. */
public final class AmspContent {
	private AmspContent() {}

	public static void register() {
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("cytavo:wind_turbine_medium"),
				() -> new ItemStack(CursedBlocks.AMSP_ANALYZER.get()));
		// The receiver's anchor is the cytavo:amsp_analyzer id rather than the wind turbine, so
		// this call comes second and the receiver is placed after the entry added just above.
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("cytavo:amsp_analyzer"),
				() -> new ItemStack(CursedBlocks.AMSP_RECEIVER.get()));
	}
}
