/*
 * Digamma carried-item hazard. onUpdate adds digamma to the carrier only for positive rates, and
 * appendTooltip shows the modified rate for one item and for the stack.
 */
package com.cytavo.hazard;

import com.hbm.config.RadiationConfig;
import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardTypeDigamma;
import com.hbm.util.ContaminationUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Digamma hazard that applies only positive rates, scaled by the stack count.
 */
public final class CursedDigammaHazard extends HazardTypeDigamma {

	public void onUpdate(LivingEntity target, float base, ItemStack stack) {
		// The dose is base times stack count over 20, scaled by the global hazard rate. For
		// example, base 0.5, 4 items and rate 1 give 0.1. A zero or negative base adds nothing.
		if (base > 0) ContaminationUtil.applyDigammaData(target, (double) base * stack.getCount() / 20D * RadiationConfig.hazardRate);
	}

	/** Lists the digamma rate, and the rate of the whole stack when it holds more than one item. */
	@Override
	public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
		double level = HazardModifier.evalAllModifiers(stack, player, base, modifiers);
		if (level <= 0) return;
		// Shows the level times 1000 to one decimal, so 0.01234 becomes round(123.4)/10 = 12.3.
		double display = Math.round(level * 10000D) / 10D;
		lines.add(Component.literal("[").append(Component.translatable("trait.digamma")).append("]").withStyle(ChatFormatting.RED));
		lines.add(Component.translatable("desc.cytavo.digamma.rate", display).withStyle(ChatFormatting.DARK_RED));
		// The stack total multiplies the figure that was already rounded.
		if (stack.getCount() > 1)
			lines.add(Component.translatable("desc.misc.hazardTypeDigamma.stack", Component.translatable("desc.cytavo.digamma.rate", display * stack.getCount()))
					.withStyle(ChatFormatting.DARK_RED));
	}
}
