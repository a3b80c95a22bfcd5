package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Creative-menu registration for the curved catwalk railing.
 */
public final class CatwalkRailingContent {
	private CatwalkRailingContent() {}

	/**
	 * The block is looked up inside the supplier, when the supplier runs, not when register is
	 * called.
	 */
	public static void register() {
		// listed right after the meltdown tool in the Control tab
		CreativeContents.insertAfter(
				CreativeContents.Tab.CONTROL,
				Identifier.parse("hbm:meltdown_tool"),
				() -> new ItemStack((ItemLike) CursedBlocks.CATWALK_RAILING_CURVED.get())
		);
	}
}
