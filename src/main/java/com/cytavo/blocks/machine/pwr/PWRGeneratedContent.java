/*
 * Swaps PWR content for LWR content in generated structures and loot, but only while
 * PWRContentConfig is enabled, and otherwise returns every input unchanged. palette maps the three
 * PWR block states to LWR default states. The two loot overloads replace PWR fuel item stacks and
 * item-pool entries with LWR_ELEMENT and keep their other data.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.blocks.ModBlocks;
import com.hbm.itempool.ItemPool;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Config-gated replacement of PWR blocks and items in generated structures and loot with their LWR counterparts.
 */
public final class PWRGeneratedContent {
	private PWRGeneratedContent() {}

	public static BlockState palette(BlockState original) {
		if (!PWRContentConfig.enabled()) return original;
		// Placed PWR fuel becomes LWR_ELEMENT here, the same block that loot() turns the item into.
		if (original.is(ModBlocks.PWR_FUEL.get())) return CursedBlocks.LWR_ELEMENT.get().defaultBlockState();
		// Returning the default state drops any block-state properties the original had.
		if (original.is(ModBlocks.PWR_CONTROL.get())) return CursedBlocks.LWR_CONTROL.get().defaultBlockState();
		if (original.is(ModBlocks.PWR_CHANNEL.get())) return CursedBlocks.LWR_CHANNEL.get().defaultBlockState();
		return original;
	}

	public static ItemStack loot(ItemStack original) {
		// A stack of 3 PWR fuel with a custom name becomes 3 LWR_ELEMENT items with the same
		// component patch, so the name is kept.
		if (!PWRContentConfig.enabled() || !original.is(ModBlocks.PWR_FUEL.get().asItem())) return original;
		return new ItemStack(
				CursedBlocks.LWR_ELEMENT.get().asItem().builtInRegistryHolder(),
				original.getCount(),
				original.getComponentsPatch());
	}

	public static ItemPool.Entry loot(ItemPool.Entry original) {
		// isEmpty is checked before item(), so an empty entry is returned as it is and never
		// dereferenced.
		if (!PWRContentConfig.enabled() || original.isEmpty() || original.item().value() != ModBlocks.PWR_FUEL.get().asItem()) return original;
		// The count range and weight carry over unchanged, so the swap leaves the chance of
		// drawing this entry as it was.
		return new ItemPool.Entry(
				CursedBlocks.LWR_ELEMENT.get().asItem().builtInRegistryHolder(),
				original.patch(),
				original.min(),
				original.max(),
				original.weight());
	}
}
