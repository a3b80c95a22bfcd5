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

/**
 * APR core item: the multiblock marker with the red core tag and the power row, then the description.
 */
public final class APRCoreBlockItem extends BlockItem {
	public APRCoreBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		MutableComponent title = Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock")).append(" >").withStyle(ChatFormatting.GRAY);
		title.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.core")).withStyle(ChatFormatting.RED));
		lines.accept(title);
		lines.accept(Component.literal("< ").append(Component.translatable("trait.cytavo.machine.power")).append(" >").withStyle(ChatFormatting.AQUA));
		// The description shows only while the details key is held; otherwise a hint line.
		if (ModifierKeys.detailsHeld()) {
			for (var line : TooltipStyle.lines(Component.translatable(getDescriptionId() + ".desc")))
				lines.accept(line.copy().withStyle(ChatFormatting.YELLOW));
		} else lines.accept(TooltipStyle.holdDetails());
	}
}
