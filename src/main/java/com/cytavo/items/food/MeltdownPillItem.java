/*
 * Eating runs through finishUsingItem, which passes a server-side player to
 * CursedMeltdownPills.consume before the normal eating result. The tooltip has no default rows,
 * only the effect line and the cooldown in minutes.
 */
package com.cytavo.items.food;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The meltdown pill. Eating it hands the player to {@link CursedMeltdownPills#consume}: mutation and
 * cleared radiation off cooldown, an overdose on it.
 */
public final class MeltdownPillItem extends Item {
	public MeltdownPillItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
		// The pill acts only on a server player; other eaters just eat it.
		if (user instanceof ServerPlayer player)
			CursedMeltdownPills.consume(player);
		// Runs for every eater, after consume, so the normal eating result applies whether or not
		// the pill acted.
		return super.finishUsingItem(stack, level, user);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		lines.accept(Component.translatable("desc.cytavo.pill_meltdown").withStyle(ChatFormatting.GREEN));
		// Converts ticks to whole minutes at 20 ticks a second: 36000 ticks gives 36000 / 20 / 60
		// = 30. Integer division drops any remainder, so 1199 ticks would show 0.
		lines.accept(Component.translatable("desc.cytavo.pill_meltdown.cooldown", CursedMeltdownPills.COOLDOWN_TICKS / 20 / 60).withStyle(ChatFormatting.RED));
	}
}
