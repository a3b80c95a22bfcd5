/*
 * Appends a Cytavo fuel rod's tooltip lines to a consumer, reading fixed stats from the item and
 * live values (depletion, decay, heat, incoming heat, melting flag) from the stack's state. With
 * the details modifier held, append prints the heat graph rows, tinted by the equation's rating.
 * Otherwise it prints the material, remaining life, decay, emission and reactivity multipliers,
 * split preferences, the heat equation with live values filled in, and the current temperature.
 * Both views then end with the melting-point block when the rod has a melting point. The helpers
 * format numbers in the root locale and switch temperature units when SludgeUnits is enabled.
 */
package com.cytavo.client;

import com.hbm.client.ModifierKeys;
import com.hbm.util.GameTime;
import com.cytavo.items.machine.CytavoFuelDefinition;
import com.cytavo.items.machine.CytavoFuelDisplay;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelPhysics;
import com.cytavo.items.machine.CytavoFuelState;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/// Builds the Cytavo-rod tooltip from the rod's stats and its stack state.
public final class CytavoFuelTooltip {
	private CytavoFuelTooltip() {
	}

	public static void append(CytavoFuelItem item, ItemStack stack, Consumer<Component> lines) {
		CytavoFuelPhysics.Spec fuel = item.stats();
		CytavoFuelState state = CytavoFuelItem.data(stack);
		CytavoFuelDefinition definition = item.definition;
		CytavoFuelDisplay.Equation equation = CytavoFuelDisplay.equation(definition.function);
		if (ModifierKeys.detailsHeld()) {lines.accept(Component.translatable("item.leafiarod.heatfunc_shift").withStyle(ChatFormatting.YELLOW));
			for (String row : item.heatGraph())
				lines.accept(Component.literal("  " + row).withStyle(color(equation.rating())));
		} else {
			// Material starts as an empty component when there is no base item, so the life
			// percentage can still be appended to it; the two-space gap is added only when a name
			// comes before it.
			MutableComponent material = definition.baseItem == null ? Component.empty() :
					definition.baseStack().getHoverName().copy().withStyle(ChatFormatting.DARK_GRAY);
			if (fuel.life() != 0.0)
				material.append(Component.literal((definition.baseItem == null ? "" : "  ") + "["
						+ (int) Math.max(Math.ceil((1.0 - state.depletion() / fuel.life()) * 100), 0) + "%]")
						.withStyle(ChatFormatting.DARK_GREEN));
			// The line is emitted only when it holds a name or a percentage, so no empty material
			// line appears.
			if (definition.baseItem != null || fuel.life() != 0.0)
				lines.accept(material);
			if (definition.decayProduct != null)
				lines.accept(indented("item.leafiarod.decays", item.decayLabel()).withStyle(ChatFormatting.DARK_GRAY));
			if (fuel.life() != 0.0)
				lines.accept(indented("item.leafiarod.life", temperature(Double.toString(units(fuel.life())))).withStyle(ChatFormatting.DARK_GREEN));
			// Decay heat is hidden when the equation is the constant "0" or when the function
			// turns decay off.
			if (!equation.expression().equals("0") && !CytavoFuelPhysics.disablesDecay(definition.function)) {
				// Multiplying by 20, Minecraft's ticks per second, matches the per-second unit
				// key.
				double decay = state.decay() * 20.0;
				// In Sludge units the temperature is converted first, then the rate's time unit.
				if (SludgeUnits.enabled()) decay = SludgeUnits.perSecondToPerStevejob(SludgeUnits.celsiusToGrille(decay));
				MutableComponent rate = Component.translatable(SludgeUnits.enabled()
						? "cytavo.fuel.unit.grille_per_stevejob" : "cytavo.fuel.unit.celsius_per_second", "+" + number(decay, 3));
				lines.accept(indented("item.leafiarod.decayheat", rate).withStyle(ChatFormatting.GOLD));
			}
			// The emission and reactivity multipliers are listed only when they differ from the
			// neutral 1.0.
			if (fuel.emission() != 1.0) lines.accept(indented("item.leafiarod.reac.out",
					CytavoFuelDisplay.multiplier(fuel.emission())).withStyle(ChatFormatting.AQUA));
			if (fuel.reactivity() != 1.0) lines.accept(indented("item.leafiarod.reac.in",
					CytavoFuelDisplay.multiplier(fuel.reactivity())).withStyle(ChatFormatting.AQUA));
			// splitWithAny takes precedence, so at most one preference line is shown.
			if (definition.splitWithAny) lines.accept(indented("item.leafiarod.pref.all").withStyle(ChatFormatting.AQUA));
			else if (definition.splitWithFast) lines.accept(indented("item.leafiarod.pref.fast").withStyle(ChatFormatting.LIGHT_PURPLE));
			if (!definition.splitIntoFast) lines.accept(indented("item.leafiarod.moderated").withStyle(ChatFormatting.AQUA));

			// A blank line separates the rod properties from the equation and temperature.
			lines.accept(Component.empty());
			lines.accept(Component.translatable("item.leafiarod.heatfunc", expression(equation, state)).withStyle(ChatFormatting.YELLOW));
			lines.accept(Component.translatable("item.leafiarod.temp", temperature(number(units(state.heat()), 1))).withStyle(ChatFormatting.GOLD));
		}
		// A melting point of 0 means the rod has no melting display, and the tooltip ends here.
		if (fuel.meltingPoint() == 0.0)
			return;

		lines.accept(Component.translatable("item.leafiarod.meltingpt",
				temperature(number(units(fuel.meltingPoint()), 1))).withStyle(ChatFormatting.DARK_RED));
		// Status runs from -1 to 3 and selects the palette; "dgomega" rods use their own colours,
		// and any other status value throws.
		int status = CytavoFuelDisplay.status(state.heat(), fuel.meltingPoint(), state.melting());
		boolean digamma = definition.function.equals("dgomega");
		ChatFormatting color = switch (status) {
			case -1 -> digamma ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_AQUA;
			case 0 -> digamma ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE;
			case 1 -> digamma ? ChatFormatting.DARK_RED : ChatFormatting.GREEN;
			case 2 -> digamma ? ChatFormatting.GRAY : ChatFormatting.RED;
			case 3 -> digamma ? ChatFormatting.GRAY : ChatFormatting.DARK_RED;
			default -> throw new IllegalStateException("Unknown fuel status " + status);
		};
		// The bar always has 60 segments: fill marks followed by 60 - fill empty marks. At
		// negative heat the colours swap: the filled part is dark gray and the empty part is
		// white.
		int fill = CytavoFuelDisplay.barFill(state.heat(), fuel.meltingPoint());
		ChatFormatting empty = state.heat() < 0.0 ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY;
		lines.accept(Component.literal("[").withStyle(color)
				.append(Component.literal("|".repeat(fill))
						.withStyle(state.heat() < 0.0 ? ChatFormatting.DARK_GRAY : color))
				.append(Component.literal("|".repeat(60 - fill)).withStyle(empty))
				.append(Component.literal("]").withStyle(color)));
		// At status 3 the status line blinks: every second half-second it is an empty line.
		if (status != 3 || Math.floorMod(GameTime.ticks(), 20) < 11)
			lines.accept(indented("item.leafiarod.status." + (status + 1) + (digamma ? "dg" : ""))
					.withStyle(status < 0 ? (digamma ? ChatFormatting.GREEN : ChatFormatting.AQUA) : color));
		else
			lines.accept(Component.empty());
	}

	/**
	 * An empty expression renders as "indescribable". Otherwise the text between '{' tokens is
	 * copied literally, {x} becomes the incoming heat and {t} becomes "(heat-20)". Any other token
	 * throws.
	 */
	private static MutableComponent expression(CytavoFuelDisplay.Equation equation, CytavoFuelState state) {
		if (equation.expression().isEmpty())
			return Component.translatable("cytavo.fuel.equation.indescribable").withStyle(ChatFormatting.DARK_RED);
		MutableComponent out = Component.empty();
		String expression = equation.expression();
		int start = 0;
		for (int at = 0; at < expression.length(); at++) {
			if (expression.charAt(at) != '{') continue;
			out.append(Component.literal(expression.substring(start, at)));
			if (expression.startsWith("{x}", at))
				out.append(Component.translatable("cytavo.fuel.unit.celsius", number(state.incoming(), 2))
						.withStyle(ChatFormatting.RED));
			else if (expression.startsWith("{t}", at))
				out.append(Component.literal("(").withStyle(ChatFormatting.GOLD)
						.append(Component.translatable("cytavo.fuel.unit.celsius", number(state.heat(), 2)))
						.append(Component.literal("-20)")));
			else throw new IllegalStateException("Unknown heat equation token " + expression.substring(at));
			// Tokens are three characters long, so at moves onto the closing brace and start
			// points just past it. For "2*{x}": '{' is at 2, "2*" is appended, at becomes 4, start
			// becomes 5, and the loop's at++ continues from 5.
			start = (at += 2) + 1;
		}
		out.append(Component.literal(expression.substring(start)));
		// The rating label is added unless it is NONE; its key is the enum name in lower case.
		if (equation.rating() != CytavoFuelDisplay.Rating.NONE) {
			out.append(Component.literal(" "))
					.append(Component.translatable("cytavo.fuel.rating." + equation.rating().name().toLowerCase(Locale.ROOT))
							.withStyle(color(equation.rating())));
		}
		return out;
	}

	/**
	 * The switch covers every Rating constant, so it needs no default.
	 */
	private static ChatFormatting color(CytavoFuelDisplay.Rating rating) {
		return switch (rating) {
			case FINE -> ChatFormatting.DARK_GREEN;
			case POOR -> ChatFormatting.DARK_AQUA;
			case RISKY -> ChatFormatting.GOLD;
			case DANGEROUS -> ChatFormatting.RED;
			case JUST_NO -> ChatFormatting.DARK_RED;
			case KYS -> ChatFormatting.LIGHT_PURPLE;
			case UNKNOWN -> ChatFormatting.GRAY;
			case NONE -> ChatFormatting.YELLOW;
		};
	}

	/**
	 * Indentation is a literal two-space prefix in front of the translated line.
	 */
	private static MutableComponent indented(String key, Object... arguments) {
		return Component.literal("  ").append(Component.translatable(key, arguments));
	}

	/**
	 * units converts only the number; temperature supplies the matching unit key, so the two are
	 * used together to keep value and label consistent.
	 */
	private static double units(double value) {
		return SludgeUnits.enabled() ? SludgeUnits.celsiusToGrille(value) : value;
	}

	private static MutableComponent temperature(String value) {
		return Component.translatable(
				SludgeUnits.enabled() ? "cytavo.fuel.unit.grille" : "cytavo.fuel.unit.celsius", value);
	}

	/**
	 * The root locale keeps '.' as the decimal separator whatever the player's locale is.
	 */
	private static String number(double value, int digits) {
		return String.format(Locale.ROOT, "%." + digits + "f", value);
	}
}
