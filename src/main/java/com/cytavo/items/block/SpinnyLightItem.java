/*
 * Tooltip-only item: placing and use stay as BlockItem does them, and only two rows are added
 * after the default ones.
 */
package com.cytavo.items.block;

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
 * Spinny light item: the description, with a hint that dyes recolour the placed light.
 */
public final class SpinnyLightItem extends BlockItem {
	public SpinnyLightItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		ItemTooltips.description(this, lines);
		// The dye hint sits outside description, so it shows whether or not the details key is
		// held, and it is always the last row.
		lines.accept(Component.translatable("desc.cytavo.spinny_light.dye").withStyle(ChatFormatting.GRAY));
	}
}
