/*
 * Adds two fixed lines to the door item's tooltip after the inherited block item lines: a
 * light-purple description, then a red line from the trigger key. The item overrides nothing else,
 * so use and placement behave like any other block item.
 */
package com.cytavo.items.special;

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
 * The pink door's item. The door places both halves itself; the item warns that a triggered door
 * detonates.
 */
public final class PinkDoorItem extends BlockItem {
	public PinkDoorItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// Keeping super first leaves the standard lines on top and the red line always last.
		super.appendHoverText(stack, context, display, lines, flag);
		lines.accept(Component.translatable("desc.cytavo.pink_door").withStyle(ChatFormatting.LIGHT_PURPLE));
		lines.accept(Component.translatable("desc.cytavo.pink_door.trigger").withStyle(ChatFormatting.RED));
	}
}
