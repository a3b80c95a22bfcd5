/*
 * Adds one creative-tab entry: the SPINNY_LIGHT block item, inserted after hbm:plushie_derg in the
 * blocks tab.
 */
package com.cytavo.control;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Adds the CE physical blocks to the creative tab.
 */
public final class CEPhysicalControls {
	private CEPhysicalControls() {
	}

	public static void register() {
		CreativeContents.insertAfter(
				CreativeContents.Tab.BLOCKS,
				Identifier.parse("hbm:plushie_derg"),
				() -> new ItemStack(CursedBlocks.SPINNY_LIGHT.get())
		);
	}
}
