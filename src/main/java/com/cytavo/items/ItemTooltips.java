/*
 * Builds the shared tooltip rows as translatable components under the trait.cytavo.machine.
 * prefix, which the machine items push into their tooltip consumer in a fixed order. The marker
 * from multiblock either stands alone or is the base that tag components are appended to. row
 * builds a standalone coloured row, and description gates the long text on the details key.
 */
package com.cytavo.items;

import com.hbm.client.ModifierKeys;
import com.hbm.util.TooltipStyle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

/**
 * Tooltip rows the machine items share: the multiblock marker, trait tags and rows, and the held
 * description.
 */
public final class ItemTooltips {
	private ItemTooltips() {
	}

	/**
	 * The gray "< multiblock >" marker row; tags appended to it keep their own colours.
	 */
	public static MutableComponent multiblock() {
		return Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock")).append(" >").withStyle(ChatFormatting.GRAY);
	}

	/**
	 * " -trait" in the colour, appended to a marker row.
	 */
	public static MutableComponent tag(String trait, ChatFormatting color) {
		// The key is the prefix plus the trait, so tag("core", RED) looks up
		// trait.cytavo.machine.core.
		return Component.literal(" -").append(Component.translatable("trait.cytavo.machine." + trait)).withStyle(color);
	}

	/**
	 * "< trait >" in the colour, a row of its own.
	 */
	public static MutableComponent row(String trait, ChatFormatting color) {
		return Component.literal("< ").append(Component.translatable("trait.cytavo.machine." + trait)).append(" >").withStyle(color);
	}

	/**
	 * The item's description only while the details key is held; otherwise a hint line.
	 */
	public static void description(Item item, Consumer<Component> lines) {
		if (ModifierKeys.detailsHeld()) {
			// The key is the item's description id with .desc added. Each line is copied before it
			// is styled yellow, so the components returned by TooltipStyle.lines are left
			// unchanged.
			for (var line : TooltipStyle.lines(Component.translatable(item.getDescriptionId() + ".desc")))
				lines.accept(line.copy().withStyle(ChatFormatting.YELLOW));
		} else lines.accept(TooltipStyle.holdDetails());
	}
}
