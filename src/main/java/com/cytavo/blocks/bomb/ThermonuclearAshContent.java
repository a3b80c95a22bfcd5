/*
 * Adds the balefire ash block's item to the blocks creative tab.
 */
package com.cytavo.blocks.bomb;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ThermonuclearAshContent {
	private ThermonuclearAshContent() {
	}

	public static void register() {
		// Placed just before the cytavo:digammitite entry; the supplier builds a new stack on each
		// call.
		CursedCreativeContents.insertBefore(
				CreativeContents.Tab.BLOCKS,
				Identifier.parse("cytavo:digammitite"),
				() -> new ItemStack(CursedBlocks.ASH_BALEFIRE.get())
		);
	}
}
