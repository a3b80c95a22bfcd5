/*
 * Adds creative-tab entries: the poster block to the building blocks tab, and every placed-fluid
 * bucket to the tools and utilities tab.
 */
package com.cytavo.neoforge.fluid;

import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedItems;
import com.cytavo.items.tool.CursedBucketItem;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public final class CursedNeoForgePlacedFluidCreative {
	private CursedNeoForgePlacedFluidCreative() {
	}

	public static void register(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().equals(CreativeModeTabs.BUILDING_BLOCKS))
			event.accept(new ItemStack(CursedBlocks.POSTER_SLIZE.get()));
		// Any other tab gets nothing more past this point.
		if (!event.getTabKey().equals(CreativeModeTabs.TOOLS_AND_UTILITIES))
			return;
		// Buckets are chained in order after the vanilla lava bucket.
		ItemStack after = new ItemStack(Items.LAVA_BUCKET);
		for (Reg.Handle<CursedBucketItem> bucket : CursedItems.PLACED_FLUID_BUCKETS) {
			ItemStack stack = new ItemStack(bucket.get());
			event.insertAfter(
				after,
				stack,
				CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
			);
			after = stack;
		}
	}
}
