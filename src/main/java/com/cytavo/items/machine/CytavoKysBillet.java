/*
 * Computes the tooltip on every call from CytavoFuelDefinition.KYS3000.function through
 * CytavoFuelDisplay.equation. The item stores nothing, and no default rows are added.
 */
package com.cytavo.items.machine;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The base billet of the Kys-3000 fuel program. Its tooltip gives the program's curve and rating
 * from the fuel display, so the billet and the rod always agree.
 */
public final class CytavoKysBillet extends Item {
	public CytavoKysBillet(Item.Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		CytavoFuelDisplay.Equation equation = CytavoFuelDisplay.equation(CytavoFuelDefinition.KYS3000.function);
		lines.accept(Component.translatable("trait.cytavo.unstable").withStyle(ChatFormatting.DARK_RED));
		// The display expression marks the variable with a {x} placeholder, which is replaced with
		// a plain x for this line.
		lines.accept(Component.translatable("desc.cytavo.billet_kys", equation.expression().replace("{x}", "x")).withStyle(ChatFormatting.LIGHT_PURPLE));
	}
}
