/*
 * An RTG pellet whose output falls by half-life decay from its remaining lifespan.
 * remainingFraction feeds the power value, the durability bar width and colour, and the tooltip.
 * When it is spent, it yields the fissium pellet. time splits tick counts into years, days, hours,
 * minutes and seconds for display.
 */
package com.cytavo.items.machine;

import com.hbm.items.machine.RTGPelletItem;
import com.hbm.items.machine.RtgFuelHandler;
import com.cytavo.items.CursedItems;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;

public final class NucliumRTGPellet extends RTGPelletItem {
	public NucliumRTGPellet(Item.Properties properties) {
		super(properties,120);
		setDecays(null,2_000_000L,4.0);
	}

	private double remainingFraction(ItemStack stack) {
		// Elapsed ticks are max lifespan minus remaining lifespan; one half-life elapsed gives
		// 0.5.
		return Math.pow(0.5,(double)(getMaxLifespan()-getLifespan(stack))/getHalfLife());
	}

	@Override
	public short power(ItemStack stack,RtgFuelHandler policy) {
		// ceil keeps any small nonzero output at 1 or more instead of truncating it to 0.
		return (short)(int)Math.ceil(getHeat(policy.decays())*remainingFraction(stack));
	}

	@Override
	public ItemStack getDecayItem() {
		return new ItemStack((ItemLike)CursedItems.PELLET_RTG_FISSIUM.get());
	}

	public int getBarWidth(ItemStack stack) {
		// At a fraction of 0.5 the width is 6.5, which rounds to 7 of 13.
		return Math.round(13-(float)(1-remainingFraction(stack))*13);
	}

	public int getBarColor(ItemStack stack) {
		// The hue is fraction/3, so it goes from green when full to red when spent.
		return Mth.hsvToRgb(Math.max(0f,(float)(1-(1-remainingFraction(stack))))/3f,1,1);
	}

	public void appendHoverText(ItemStack stack,Item.TooltipContext context,TooltipDisplay display,Consumer<Component> lines,TooltipFlag flag) {
		lines.accept(Component.translatable("desc.item.rtgHeat",power(stack,RtgFuelHandler.current())).withStyle(ChatFormatting.RED));
		// The percentage is truncated to six decimals: (int)(f·1e8)/1e6.
		lines.accept(Component.translatable("desc.cytavo.rtg.fuelLeft",(int)(remainingFraction(stack)*100_000_000)/1_000_000.).withStyle(ChatFormatting.GREEN));
		lines.accept(Component.translatable("desc.item.rtgDecay",getDecayItem().getHoverName()));
		lines.accept(Component.empty());
		lines.accept(Component.translatable("desc.cytavo.rtg.ticks",getLifespan(stack),getMaxLifespan()));
		lines.accept(time("desc.cytavo.rtg.halfLife",getHalfLife()).withStyle(ChatFormatting.GREEN));
		lines.accept(time("desc.cytavo.rtg.remainingTime",getLifespan(stack)));
		lines.accept(time("desc.cytavo.rtg.decayTime",getMaxLifespan()));
	}

	private static MutableComponent time(String key,long ticks) {
		// An hour is 1000 ticks, a day 24 hours and a year 365 days; a minute is 1000/60 ticks.
		// For example, 25500 ticks gives 1 day, 1 hour and 30 minutes.
		long year = Math.floorDiv(ticks,24*365*1000L);
		long day = Math.floorDiv(ticks-year*24*365*1000,24*1000L);
		long hour = Math.floorDiv(ticks-year*24*365*1000-day*24*1000,1000L);
		double minutes = (ticks-year*24*365*1000-day*24*1000-hour*1000)/(1000/60.);
		int min = (int)Math.floor(minutes);
		int sec = (int)Math.floor((ticks-year*24*365*1000-day*24*1000-hour*1000-min*(1000/60.))/(1000/3600.));
		return Component.translatable(key,year,day,hour,min,sec);
	}
}
