/*
 * Builds the tooltip lines for a tagged fluid tank. It starts with the fluid name and the amount
 * against capacity. For a non-empty type it then adds a colour-banded temperature, each fluid
 * trait's description, and, for LFTR coolants, the fuel mixture. Trait details appear only while
 * the details key is held, but they are always collected into a side list, so the hold-for-details
 * hint appears only when some detail exists.
 */
package com.cytavo.client;

import com.hbm.client.ModifierKeys;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.FluidTraitRegistry;
import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.lftr.MSRFuel;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.inventory.fluid.trait.FT_LFTRCoolant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class CursedTaggedFluidTooltip {

	private CursedTaggedFluidTooltip() {}

	/// Tooltip lines for one tagged fluid tank.
	public static List<Component> lines(TaggedFluidTank tank, Fluid emptyType) {
		var contents = tank.contents();
		// An empty tank shows emptyType instead of its contents, so a tank set to a fluid still
		// names it while empty. If that type is Fluids.EMPTY, the method returns after the name
		// and amount.
		var type = contents.isEmpty() ? emptyType : contents.fluid();
		var lines = new ArrayList<Component>();
		lines.add(type == Fluids.EMPTY ? NTMFluidProperties.getDisplayName(type)
				: NTMFluidProperties.isOwn(type) ? NTMFluidProperties.getDisplayName(type)
				: CursedTaggedFluidCapabilities.nativeName(type));
		lines.add(Component.translatable("cytavo.gui.fluid_amount", contents.amount(), tank.capacity()));
		if (type == Fluids.EMPTY) return List.copyOf(lines);

		var property = NTMFluidProperties.get(type);
		var coolant = property != null && property.hasTrait(FT_LFTRCoolant.class);
		var base = NTMFluidProperties.isOwn(type)
				? property.temperature()
				: CursedTaggedFluidCapabilities.nativeTemperatureCelsius(type);
		// Coolants add the heat stored in the tank's data to the base temperature before the value
		// is truncated to int. For example, a base of 500 with 120.7 stored heat shows 620.
		var temperature = (int)(base + (coolant ? LftrFluidData.heat(contents.data()) : 0D));
		// A temperature of exactly 27 adds no line. Otherwise the first matching band sets the
		// colour, so 620 falls under 1,000 and shows red.
		if (temperature != 27) {
			lines.add(Component.translatable("desc.cytavo.msr.temperature", temperature).withStyle(
					temperature < -130 ? ChatFormatting.DARK_AQUA :
					temperature < 0 ? ChatFormatting.AQUA :
					temperature < 100 ? ChatFormatting.YELLOW :
					temperature < 300 ? ChatFormatting.GOLD :
					temperature < 1_000 ? ChatFormatting.RED :
					temperature < 3_000 ? ChatFormatting.DARK_RED :
					temperature < 20_000 ? ChatFormatting.DARK_PURPLE :
					ChatFormatting.LIGHT_PURPLE
			));
		}
		var extended = new ArrayList<Component>();
		var detail = ModifierKeys.detailsHeld();
		// Details go into lines only while the key is held, but into extended every time. extended
		// only decides whether the hint at the end is shown.
		if (property != null) for (var kind : FluidTraitRegistry.kinds()) {
			var trait = property.getTrait(kind);
			if (trait != null) {
				trait.describe(lines::add);
				if (detail) trait.describeDetails(lines::add);
				trait.describeDetails(extended::add);
			}
		}
		if (coolant) {
			var mixture = LftrFluidData.mixture(contents.data());
			if (!mixture.isEmpty()) lines.add(Component.translatable("tile.msr.mixture").withStyle(ChatFormatting.LIGHT_PURPLE));
			for (var entry : mixture.entrySet()) {
				lines.add(Component.translatable("desc.cytavo.msr.component",
						Component.translatable("tile.msr.fuel." + entry.getKey()),
						String.format(Locale.ROOT, "%01.3f", entry.getValue())).withStyle(ChatFormatting.LIGHT_PURPLE));
				var fuel = MSRFuel.named(entry.getKey());
				if (fuel != null) {
					lines.add(Component.translatable("desc.cytavo.msr.heat_function", fuel.functionString()).withStyle(ChatFormatting.LIGHT_PURPLE));
					if (fuel.decayRate > 0D)
						lines.add(Component.translatable("desc.cytavo.msr.decay_function", fuel.decayRate).withStyle(ChatFormatting.DARK_PURPLE));
				}
			}
		}
		if (!extended.isEmpty() && !detail) lines.add(TooltipStyle.holdDetails());
		return List.copyOf(lines);
	}
}
