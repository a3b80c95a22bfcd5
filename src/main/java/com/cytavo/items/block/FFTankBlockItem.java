/*
 * Adds nothing: the block and properties pass straight to MultiblockBlockItem, which supplies the
 * marker and description rows.
 */
package com.cytavo.items.block;

import com.cytavo.items.MultiblockBlockItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Fissile fluid tank item: the multiblock marker, then the description.
 */
public final class FFTankBlockItem extends MultiblockBlockItem {
	public FFTankBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}
}
