/*
 * Supplies the shared tooltip for multiblock machine items; the Broof, fissile tank and AMSP items
 * subclass it without changes.
 */
package com.cytavo.items;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Item of a multiblock machine: the multiblock marker, then the description.
 */
public class MultiblockBlockItem extends BlockItem {
	public MultiblockBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// The default rows come first, then the marker, then the description or the
		// hold-for-details hint.
		super.appendHoverText(stack, context, display, lines, flag);
		lines.accept(ItemTooltips.multiblock());
		ItemTooltips.description(this, lines);
	}
}
