/*
 * Writes a fixed set of description lines for the ingot, separated by blank lines, whatever the
 * stack holds.
 */
package com.cytavo.items.machine;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class MysticiteIngotItem extends Item {
	public MysticiteIngotItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(ItemStack stack,Item.TooltipContext context,TooltipDisplay display,Consumer<Component> adder,TooltipFlag flag) {
		// super is not called, so no base tooltip lines come before these.
		adder.accept(Component.translatable("desc.cytavo.mysticite_ingot.ultimate"));
		adder.accept(Component.empty());
		adder.accept(Component.translatable("desc.cytavo.mysticite_ingot.shape"));
		adder.accept(Component.translatable("desc.cytavo.mysticite_ingot.durability"));
		adder.accept(Component.empty());
		adder.accept(Component.translatable("desc.cytavo.mysticite_ingot.wasted"));
	}
}
