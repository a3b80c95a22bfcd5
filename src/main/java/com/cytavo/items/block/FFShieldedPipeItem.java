/*
 * Adds the description or details hint to the default rows. Then comes a radiation line if the
 * default block state counts as rad-resistant, and last the blast resistance. The data comes from
 * the block, not from the stack.
 */
package com.cytavo.items.block;

import com.hbm.handler.radiation.RadiationSystemNT;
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
 * Shielded fissile duct item: the description, the radiation shield line and the blast resistance.
 */
public final class FFShieldedPipeItem extends BlockItem {
	public FFShieldedPipeItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		ItemTooltips.description(this, lines);
		// Radiation shielding is listed only while the block really is marked rad-resistant.
		if (RadiationSystemNT.isRadResistant(getBlock().defaultBlockState()))
			lines.accept(Component.translatable("trait.cytavo.radshield").withStyle(ChatFormatting.DARK_GREEN));
		// The block's explosion resistance fills the translation argument. This row is always
		// added, even when the details key is not held.
		lines.accept(Component.translatable("trait.blastres", getBlock().getExplosionResistance()).withStyle(ChatFormatting.GOLD));
	}
}
