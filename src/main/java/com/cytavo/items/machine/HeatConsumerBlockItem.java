/*
 * Shared by more than one heat-taking machine, so the rows are generic: default rows, the gray
 * multiblock marker, a gold heat_consumer row, then the description or details hint.
 */
package com.cytavo.items.machine;

import com.cytavo.items.ItemTooltips;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Item of the machines that take heat from below (RTG heater, HP boiler): the multiblock marker and
 * a heat row, then the description.
 */
public final class HeatConsumerBlockItem extends BlockItem {
	public HeatConsumerBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		lines.accept(ItemTooltips.multiblock());
		// A separate row rather than a tag, so it shows on its own line under the marker, keyed
		// trait.cytavo.machine.heat_consumer.
		lines.accept(ItemTooltips.row("heat_consumer", ChatFormatting.GOLD));
		ItemTooltips.description(this, lines);
	}
}
