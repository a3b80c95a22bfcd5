/*
 * Adds tooltip lines to a reactor block's item. It shows a multiblock/modular title, plus a
 * nuclear tag when that flag is set. It shows either the block's description or a hold-for-details
 * hint, then a shielding line and a blast-resistance line.
 */
package com.cytavo.items.machine;

import com.hbm.client.ModifierKeys;
import com.hbm.util.TooltipStyle;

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

public final class MSRBlockItem extends BlockItem {
	private final boolean nuclear;
	private final boolean shielded;

	public MSRBlockItem(Block block,Item.Properties properties,boolean nuclear,boolean shielded) {
		super(block,properties);
		this.nuclear = nuclear;
		this.shielded = shielded;
	}

	@Override
	public void appendHoverText(ItemStack stack,Item.TooltipContext context,TooltipDisplay display,Consumer<Component> lines,TooltipFlag flag) {
		super.appendHoverText(stack,context,display,lines,flag);
		MutableComponent title = Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock")).append(Component.literal(" >"));
		// withStyle returns the same component, so gray stays on the title and green applies only
		// to the appended part.
		title.withStyle(ChatFormatting.GRAY)
				.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.modular")).withStyle(ChatFormatting.GREEN));
		if (nuclear)
			title.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.nuclear")).withStyle(ChatFormatting.DARK_GREEN));
		lines.accept(title);
		if (ModifierKeys.detailsHeld()) {
			for (var line : TooltipStyle.lines(Component.translatable(getDescriptionId()+".desc")))
				lines.accept(line.copy().withStyle(ChatFormatting.YELLOW));
		} else
			lines.accept(TooltipStyle.holdDetails());
		if (shielded)
			lines.accept(Component.translatable("trait.cytavo.radshield").withStyle(ChatFormatting.DARK_GREEN));
		// Blast resistance is listed only for shielded blocks above 50.
		if (shielded&&getBlock().getExplosionResistance()>50)
			lines.accept(Component.translatable("trait.blastres",getBlock().getExplosionResistance()).withStyle(ChatFormatting.GOLD));
	}
}
