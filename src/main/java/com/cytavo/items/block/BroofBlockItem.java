/*
 * Adds no behaviour: the block and properties go straight to MultiblockBlockItem, whose tooltip
 * this item uses as is.
 */
package com.cytavo.items.block;

import com.cytavo.items.MultiblockBlockItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Broof item: the multiblock marker, then the description.
 */
public final class BroofBlockItem extends MultiblockBlockItem {
	public BroofBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}
}
