/*
 * Tooltip-only item with no use logic. PARTICLES is public so that the item and the code counting
 * particles share one figure, and the tooltip adds no default rows.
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
 * A filled absorption particle: 1000 particles in an HBM particle casing. The APR core takes it in
 * and hands the empty casing back, and fills empty casings when particles are exported.
 */
public final class AbsorptionParticleItem extends Item {
	/** Particles one item carries, as the APR core counts them. */
	public static final int PARTICLES = 1000;

	public AbsorptionParticleItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// Shows the particles in the whole stack, not per item: a stack of 16 reads 16 × 1000 =
		// 16000.
		lines.accept(Component.translatable("desc.cytavo.particle_absorption", PARTICLES * stack.getCount()).withStyle(ChatFormatting.AQUA));
	}
}
