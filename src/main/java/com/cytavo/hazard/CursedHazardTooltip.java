/*
 * Collects every hazard entry of a stack and folds the radiation ones into one tooltip block.
 * Entries of a CursedRadiationHazard band are summed per band, and entries of the host's
 * HazardTypeRadiation go into a single activation figure. Every other kind is skipped. Levels come
 * from entry.getLevel with the stack and player, so modifiers are already applied before anything
 * is printed.
 */
package com.cytavo.hazard;

import com.hbm.hazard.HazardEntry;
import com.hbm.hazard.HazardSystem;
import com.hbm.hazard.type.HazardTypeRadiation;
import com.cytavo.hazard.type.CursedRadiationHazard;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The radiation part of an item's hazard tooltip. Both the classified bands and the host's plain
 * radiation (activation) are shown here under one header, each band with its own rate, then the
 * total for the stack; the per-kind tooltips of those two kinds are left out.
 */
public final class CursedHazardTooltip {
	private CursedHazardTooltip() {}

	public static void append(ItemStack stack, Player player, List<Component> list) {
		// An EnumMap iterates in the enum's declaration order, so band lines always print in that
		// order whatever the entry order; merge sums two entries of the same band.
		Map<CursedRadiationHazard, Double> bands = new EnumMap<>(CursedRadiationHazard.class);
		double activation = 0D;
		for (HazardEntry entry : HazardSystem.getHazardsFromStack(stack)) {
			if (entry.type instanceof CursedRadiationHazard band)
				bands.merge(band, entry.getLevel(stack, player), Double::sum);
			else if (entry.type instanceof HazardTypeRadiation)
				activation += entry.getLevel(stack, player);
		}
		// Modifiers may bring a band to zero or below; such a band is not shown.
		bands.values().removeIf(level -> level <= 0);
		if (bands.isEmpty() && activation <= 0) return;
		list.add(Component.literal("[").append(Component.translatable("trait.radioactive")).append("]").withStyle(ChatFormatting.GREEN));
		double total = 0D;
		for (Map.Entry<CursedRadiationHazard, Double> band : bands.entrySet()) {
			total += band.getValue();
			list.add(Component.translatable("cytavo.hazard.radiation." + band.getKey().name().toLowerCase(Locale.ROOT))
					.append(": " + rate(band.getValue())).withStyle(ChatFormatting.YELLOW));
		}
		if (activation > 0) {
			total += activation;
			list.add(Component.translatable("cytavo.hazard.radiation.activation")
					.append(": " + rate(activation)).withStyle(ChatFormatting.YELLOW));
		}
		// Shown only for more than one item: bands of 0.3 and activation of 0.5 give 0.8 per item,
		// and 16 items give 12.8 RAD/s.
		if (stack.getCount() > 1)
			list.add(Component.translatable("cytavo.hazard.radiation.stack", rate(total * stack.getCount())).withStyle(ChatFormatting.YELLOW));
	}

	/** Three decimals: 0.12345 shows as "0.123 RAD/s". */
	private static String rate(double level) {
		// Rounds half up to thousandths, and the double's own string form drops trailing zeros, so
		// 0.5 reads "0.5 RAD/s".
		return Math.round(level * 1000D) / 1000D + " RAD/s";
	}
}
