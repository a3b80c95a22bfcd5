/*
 * Builds the tooltip for AMS block items. After the inherited block-item lines it adds a gray
 * multiblock marker row. When the wrapped block is an AMSBaseBlock, it also appends a red core
 * suffix to that row, then adds a power row and two description lines.
 */
package com.cytavo.items.machine;

import com.cytavo.blocks.machine.ams.AMSBaseBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** AMS block item with the multiblock marker tooltip row (core and power rows for the base block only). */
public final class AMSBlockItem extends BlockItem {
	public AMSBlockItem(Block block, Properties properties) { super(block, properties); }

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, tooltip, flag);
		// The row is kept mutable so the core suffix can be appended to it before it is handed to
		// the tooltip.
		MutableComponent row = Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock")).append(" >").withStyle(ChatFormatting.GRAY);
		// The same block check runs twice: once to extend the marker row in place, and again to
		// add the rows that come after it.
		if (getBlock() instanceof AMSBaseBlock)
			row.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.core")).withStyle(ChatFormatting.RED));
		tooltip.accept(row);
		if (getBlock() instanceof AMSBaseBlock) {
			tooltip.accept(Component.literal("< ").append(Component.translatable("trait.cytavo.machine.power")).append(" >").withStyle(ChatFormatting.AQUA));
			tooltip.accept(Component.translatable("desc.cytavo.ams.base.0"));
			tooltip.accept(Component.translatable("desc.cytavo.ams.base.1"));
		}
	}
}
