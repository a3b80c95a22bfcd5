/*
 * Writes the tooltip in a fixed order. A grey line keyed by the item's description id plus ".desc"
 * comes first. Whatever HBM's blast-info parent adds comes next. Last is a dark-green shield line,
 * shown when the radiation system reports the block's default state as rad-resistant.
 */
package com.cytavo.items.special;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.items.block.BlastInfoBlockItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Blast-info item of the addon's building blocks and corium ores: the description line when the
 * block has one, HBM's blast resistance line, and the radiation shield line for rad-resistant
 * blocks.
 */
public final class CursedBuildingBlastInfoItem extends BlastInfoBlockItem {
	public CursedBuildingBlastInfoItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// This line is added for every item of this class; the key is derived from the description
		// id and is not checked for a translation.
		lines.accept(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
		// The parent's blast-resistance output sits between the description and the shield line.
		super.appendHoverText(stack, context, display, lines, flag);
		// The check uses the block's default state, so the result is the same for every stack of
		// the item.
		if (RadiationSystemNT.isRadResistant(getBlock().defaultBlockState()))
			lines.accept(Component.translatable("trait.cytavo.radshield").withStyle(ChatFormatting.DARK_GREEN));
	}
}
