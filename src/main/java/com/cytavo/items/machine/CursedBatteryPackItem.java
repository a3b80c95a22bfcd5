/*
 * Battery pack item whose limits come from two constructor numbers and whose tooltip reports
 * charge, rates and timings. The constructor derives capacity, charge rate and discharge rate for
 * BatteryItem. defaultCharge makes new stacks empty, full() builds a charged stack, and the bar
 * shows whenever the charge differs from maxCharge.
 */
package com.cytavo.items.machine;

import com.hbm.items.machine.BatteryItem;
import com.hbm.util.NumberFormatter;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Battery pack: capacity is {@code momentary * volt}, charge rate {@code momentary * 10}, discharge rate {@code momentary}.
 */
public final class CursedBatteryPackItem extends BatteryItem {
	public CursedBatteryPackItem(Properties properties, long momentary, long volt) {
		// multiplyExact throws ArithmeticException instead of wrapping when a product exceeds a
		// long. For example, momentary 1000 and volt 100 give capacity 100000, charge rate 10000
		// and discharge rate 1000.
		super(properties,
				Math.multiplyExact(momentary, volt),
				Math.multiplyExact(momentary, 10),
				momentary
				);
	}

	/** New packs start empty. */
	@Override protected long defaultCharge() { return 0; }

	/** The bar hides only when the pack is full. */
	@Override public boolean isBarVisible(ItemStack stack) { return getCharge(stack) != maxCharge; }

	/** A fully charged pack. */
	public ItemStack full() {
		ItemStack stack = new ItemStack(this);
		setCharge(stack, maxCharge);
		return stack;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		long charge = getCharge(stack);
		// Long division keeps one decimal place. Charge 333 of 1000 gives 333*1000/1000 = 333,
		// which becomes 33.3 percent.
		double percentage = (charge * 1000 / maxCharge) / 10.0;
		tooltip.accept(Component.translatable("desc.shared.energyStoredOf", NumberFormatter.formatCompact(charge), NumberFormatter.formatCompact(maxCharge),percentage).withStyle(ChatFormatting.GREEN));
		tooltip.accept(Component.translatable("desc.shared.chargeRate",NumberFormatter.formatCompact(chargeRate)).withStyle(ChatFormatting.YELLOW));
		tooltip.accept(Component.translatable("desc.shared.dischargeRate",NumberFormatter.formatCompact(dischargeRate)).withStyle(ChatFormatting.YELLOW));
		// Times in minutes: ticks / 20 / 60.
		tooltip.accept(Component.translatable("desc.item.batteryPack.timeForFullCharge",maxCharge/chargeRate/20/60.0).withStyle(ChatFormatting.GOLD));
		// With the example above, the charge lasts 100000/1000 = 100 ticks, then 100/20 = 5 with
		// the remainder dropped, so 5/60.0 is about 0.083 minutes.
		tooltip.accept(Component.translatable("desc.item.batteryPack.chargeLastsFor",maxCharge/dischargeRate/20/60.0).withStyle(ChatFormatting.GOLD));
	}
}
