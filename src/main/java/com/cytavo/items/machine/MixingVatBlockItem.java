/*
 * Builds the mixing vat item's tooltip. It adds lines after whatever the inherited block item
 * writes: one line joining the shared multiblock marker with a dark-green "nuclear" tag, then the
 * item's own description from ItemTooltips.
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
 * Mixing vat item: the multiblock marker with the LFTR trait, then the held-details description.
 */
public final class MixingVatBlockItem extends BlockItem {
	public MixingVatBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// The parent's lines come first, so the two added entries always end the tooltip, in this
		// order.
		super.appendHoverText(stack, context, display, lines, flag);
		lines.accept(ItemTooltips.multiblock().append(ItemTooltips.tag("nuclear", ChatFormatting.DARK_GREEN)));
		ItemTooltips.description(this, lines);
	}
}
