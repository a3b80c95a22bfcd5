/*
 * Queues one stack supplier for each LETTER_SIGNS handle, in list order.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.world.item.ItemStack;

/** Adds every letter sign to the creative blocks tab. */
public final class LetterSignContent {
	private LetterSignContent() {}

	public static void register() {
		// Each lambda captures its own handle, and get() runs only when the supplier is called.
		for (Reg.Handle<LetterSignBlock> sign : CursedBlocks.LETTER_SIGNS)
			CursedCreativeContents.append(CreativeContents.Tab.BLOCKS, () -> new ItemStack(sign.get()));
	}
}
