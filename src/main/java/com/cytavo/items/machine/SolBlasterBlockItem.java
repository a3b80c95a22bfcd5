/*
 * Extends the shared multiblock block item and adds one gold line to its tooltip. The line shows
 * the placed block's explosion resistance and comes after everything the parent writes.
 */
package com.cytavo.items.machine;

import com.cytavo.items.MultiblockBlockItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Sol blaster item: the multiblock marker, the description and the blast resistance.
 */
public final class SolBlasterBlockItem extends MultiblockBlockItem {
	public SolBlasterBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// The parent supplies the marker and the description lines, so the resistance line always
		// ends the tooltip.
		super.appendHoverText(stack, context, display, lines, flag);
		// The resistance is read from the block on every tooltip build and passed as the
		// translation argument.
		lines.accept(Component.translatable("trait.blastres", getBlock().getExplosionResistance()).withStyle(ChatFormatting.GOLD));
	}
}
