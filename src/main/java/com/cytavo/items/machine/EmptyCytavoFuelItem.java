/*
 * Tooltip-only item: a gray count line, then the description or details hint, with no default rows
 * before them.
 */
package com.cytavo.items.machine;

import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTooltips;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The empty Cytavo fuel rod: what every fuel rod leaves behind in crafting, and what a billet is
 * packed into. Its tooltip counts the fuel programs it can take.
 */
public final class EmptyCytavoFuelItem extends Item {
	public EmptyCytavoFuelItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// The count is read from CursedItems.CYTAVO_RODS each time, so adding a rod to that list
		// changes the number with no change here.
		lines.accept(Component.translatable("desc.cytavo.cytavo_rod", CursedItems.CYTAVO_RODS.size()).withStyle(ChatFormatting.GRAY));
		ItemTooltips.description(this, lines);
	}
}
