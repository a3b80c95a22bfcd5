/*
 * Adds the broof block's item to the end of the blocks creative tab.
 */
package com.cytavo.blocks.machine.storage;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.world.item.ItemStack;

/** Registers the broof's creative tab entry. */
public final class BroofContent {
	private BroofContent() {}

	public static void register() {
		// The supplier defers the CursedBlocks.BROOF lookup until the stack is actually built.
		CursedCreativeContents.append(CreativeContents.Tab.BLOCKS, () -> new ItemStack(CursedBlocks.BROOF.get()));
	}
}
