/*
 * One class serves every realer simulant column variant; the moderated line is decided from the
 * block the item places, not from the stack. The rows run: default, nuclear trait, moderated if
 * any, description or hint, then blast resistance.
 */
package com.cytavo.items.machine;

import com.hbm.blocks.machine.rbmk.RBMKBlock;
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
 * Realer simulant RBMK column item: the nuclear trait, a moderated line for the graphite variant,
 * the description and the blast resistance.
 */
public final class CursedRealerSimBlockItem extends BlockItem {
	public CursedRealerSimBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		lines.accept(Component.translatable("trait.cytavo.machine.nuclear").withStyle(ChatFormatting.DARK_GREEN));
		// A block that is not an RBMKBlock, or one whose moderated field is false, gets no
		// moderated line.
		if (getBlock() instanceof RBMKBlock column && column.moderated)
			lines.accept(Component.translatable("trait.cytavo.rbmk.moderated").withStyle(ChatFormatting.YELLOW));
		ItemTooltips.description(this, lines);
		// Always shown, with the block's explosion resistance as the argument.
		lines.accept(Component.translatable("trait.blastres", getBlock().getExplosionResistance()).withStyle(ChatFormatting.GOLD));
	}
}
