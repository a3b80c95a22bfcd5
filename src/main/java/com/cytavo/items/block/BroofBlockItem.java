package com.cytavo.items.block;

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
 * Broof item: the multiblock marker, then the description.
 */
public final class BroofBlockItem extends BlockItem {
	public BroofBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		MutableComponent title = Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock")).append(" >").withStyle(ChatFormatting.GRAY);
		lines.accept(title);
		// The description shows only while the details key is held; otherwise a hint line.
		if (ModifierKeys.detailsHeld()) {
			for (var line : TooltipStyle.lines(Component.translatable(getDescriptionId() + ".desc")))
				lines.accept(line.copy().withStyle(ChatFormatting.YELLOW));
		} else lines.accept(TooltipStyle.holdDetails());
	}
}
