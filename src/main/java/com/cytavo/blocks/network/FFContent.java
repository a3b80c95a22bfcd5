package com.cytavo.blocks.network;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blockentity.network.FFPipeSelectionPredicate;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Registers the assembled fissile duct system. */
public final class FFContent {
	private FFContent() {
	}

	/**
	 * Registers the selection predicate and adds the duct styles and utility blocks to the templates tab.
	 */
	public static void register() {
		FFPipeSelectionPredicate.register();
		// Three styles, matching the 0..2 range of FFDuctStandardBlock.STYLE.
		for (int style = 0; style < 3; style++) {
			// The supplier runs later, so it captures an effectively final copy of the counter
			// rather than the loop variable.
			int selected = style;
			CursedCreativeContents.append(CreativeContents.Tab.TEMPLATES, () -> FFDuctStandardBlock.stack(selected));
		}
		for (var block : List.of(CursedBlocks.FF_PUMP, CursedBlocks.FF_CONVERTER, CursedBlocks.FF_FILTER,
				CursedBlocks.FF_DUCT_SOLID_SHIELDED))
			CursedCreativeContents.append(CreativeContents.Tab.TEMPLATES, () -> new ItemStack(block.get()));
	}
}
