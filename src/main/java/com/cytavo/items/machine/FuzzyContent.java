package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Registration entry point for the fuzzy identifier content.
 */
public final class FuzzyContent {
	private FuzzyContent() {}

	/** Registers the item's capability contracts and its creative-tab entry after the starter guide. */
	public static void register() {
		// This loads FuzzyContracts, whose static fields create both contracts, before the tab
		// entry is added.
		FuzzyContracts.register();
		CreativeContents.insertAfter(CreativeContents.Tab.CONSUMABLES,
				Identifier.parse("hbm:book_guide_starter"),
				() -> new ItemStack(CursedItems.FUZZY_IDENTIFIER.get()));
	}
}
