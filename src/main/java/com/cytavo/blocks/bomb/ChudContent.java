/*
 * Appends a supplier to the NUKES tab, so that each time it is called it builds a new ItemStack of
 * the NUKE_CHUD block.
 */
package com.cytavo.blocks.bomb;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Adds the chud nuke to the nukes creative tab.
 */
public final class ChudContent {
	private ChudContent() {}

	public static void register() {
		CursedCreativeContents.append(
			CreativeContents.Tab.NUKES,
			() -> new ItemStack((ItemLike)CursedBlocks.NUKE_CHUD.get())
		);
	}
}
