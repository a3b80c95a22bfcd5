/*
 * A hazard kind that only shows itself in tooltips: both world callbacks are empty, and
 * appendTooltip runs the level through the entry's modifiers before printing a header and the
 * percentage.
 */
package com.cytavo.hazard.type;

import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardKind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Sharp items hurt whoever carries them when that one is hit or falls. Nothing happens on update or
 * on the ground: CursedSharpDamage reads this kind's level (in percent of the hit) from the
 * carried stacks and queues the extra damage.
 */
public final class CursedSharpHazard implements HazardKind {
	@Override
	public void onUpdate(LivingEntity target, float level, ItemStack stack) {
	}

	@Override
	public void onDropped(ItemEntity item, float level) {
	}

	@Override
	public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
		// Runs base through every modifier for this stack and player; a result of 12.345 prints as
		// 12.3%, rounded half up to tenths.
		double level = HazardModifier.evalAllModifiers(stack, player, base, modifiers);
		// A level of zero or below adds no lines at all, not even the header.
		if (level <= 0) return;
		lines.add(Component.literal("[").append(Component.translatable("trait._hazarditem.sharp")).append("]").withStyle(ChatFormatting.RED));
		// The level is the share of a hit added per carried item, in percent.
		lines.add(Component.literal(Math.round(level * 10D) / 10D + "%").withStyle(ChatFormatting.DARK_RED));
	}
}
