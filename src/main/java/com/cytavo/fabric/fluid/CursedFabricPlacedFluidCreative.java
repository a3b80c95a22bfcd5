/*
 * Adds placed-fluid content to two vanilla creative tabs. The poster block is appended to building
 * blocks, and the fluid buckets go into the tools tab directly after the lava bucket, in their
 * list order.
 */
package com.cytavo.fabric.fluid;

import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedItems;
import com.cytavo.items.tool.CursedBucketItem;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CursedFabricPlacedFluidCreative {
	private CursedFabricPlacedFluidCreative() {
	}

	public static void initialize() {
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS).register(
				entries -> entries.accept(new ItemStack(CursedBlocks.POSTER_SLIZE.get()))
		);
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES).register(
				entries -> {
					// Chain each bucket after the previous one, starting after the lava bucket
					ItemStack anchor = new ItemStack(Items.LAVA_BUCKET);
					for (Reg.Handle<CursedBucketItem> bucket
							: CursedItems.PLACED_FLUID_BUCKETS) {
						ItemStack current = new ItemStack(bucket.get());
						// Moving the anchor to the stack just inserted keeps the buckets in list
						// order; inserting each one directly after lava would reverse them.
						entries.insertAfter(anchor, current);
						anchor = current;
					}
				}
		);
	}
}
