/*
 * Adds nothing of its own: both machines' items take their marker and description rows from
 * MultiblockBlockItem.
 */
package com.cytavo.items.machine;

import com.cytavo.items.MultiblockBlockItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * AMSP analyzer and receiver item: the multiblock marker, then the description.
 */
public final class AmspBlockItem extends MultiblockBlockItem {
	public AmspBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}
}
