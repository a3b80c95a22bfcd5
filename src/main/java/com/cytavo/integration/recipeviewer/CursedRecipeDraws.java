/*
 * Drawing and text helpers shared by the recipe pages. They cover panel backgrounds, time-driven
 * texture animations, fluid gauges scaled against a maximum and their hover tooltips, and number
 * formatting with metric prefixes. costs combines the formatting helpers to show duration and
 * energy, switching units while shift is held.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.client.gui.FluidGauge;
import com.hbm.integration.recipeviewer.RecipePanel;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.FluidTraitTooltip;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.util.GameTime;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class CursedRecipeDraws {
	/**
	 * Indexed by exponent-1, so 1000^1 maps to "k" and 1000^10 to "Q".
	 */
	private static final String[] PREFIX = {
		"k", "M", "G", "T", "P", "E", "Z", "Y", "R", "Q"
	};

	private CursedRecipeDraws() {}

	public static void background(GuiGraphicsExtractor graphics,Identifier texture,int width,int height) {
		// The panel is cut from the texture starting at u=6, v=15.
		RecipePanel.region(graphics,texture,0,0,6,15,width,height);
	}

	public static int animationPixels(long millis,int period,int dimension) {
		// The period is in ticks, at 50 ms each, and the result runs from 0 to dimension. For
		// example, a period of 20 gives a 1000 ms cycle, and at 1500 ms with dimension 16 the
		// result is 500*17/1000 = 8.
		return (int)(Math.floorMod(millis,period * 50L) * (dimension + 1) / (period * 50L));
	}

	/** Reveals a texture region step by step over a period of ticks; topInverted fills from the bottom up. */
	public static void animation(GuiGraphicsExtractor graphics,Identifier texture,int x,int y,int u,int v,int width,int height,int period,boolean topInverted) {
		int amount = animationPixels(GameTime.now(),period,topInverted ? height : width);
		// The top amount rows are cut off, so only the part below them is drawn.
		if (topInverted) RecipePanel.region(graphics,texture,x,y + amount,u,v + amount,width,height - amount);
		else RecipePanel.region(graphics,texture,x,y,u,v,amount,height);
	}

	/** Draws the fluid's gauge texture filled in proportion to the largest amount on the page. */
	public static void fluid(GuiGraphicsExtractor graphics,CursedMachinePage.FluidBar bar,long maximum) {
		FluidStackNTM stack = bar.content();
		int length = bar.horizontal() ? bar.width() : bar.height();
		// Rounding up gives any nonzero amount at least one pixel. For example, 100 of a 1000
		// maximum on a 34-pixel bar gives ceil(3.4) = 4.
		int filled = maximum == 0 ? 0 : (int)Math.ceil((float)(stack.amount() * length) / maximum);
		if (filled == 0) return;
		int color = -1;
		Identifier texture = FluidGauge.sheet(stack.type());
		// Every recipe fluid must have a gauge sheet; one without a sheet stops drawing with an
		// exception.
		if (texture == null) throw new IllegalArgumentException("Recipe fluid has no authored sheet: " + stack.type());
		int x = bar.x() + 1;
		int y = bar.y() + 1;
		if (bar.horizontal()) {
			graphics.blit(RenderPipelines.GUI_TEXTURED,texture,x,y,16.0F,0.0F,filled,bar.height(),-filled,bar.height(),16,16,color);
		} else {
			// Vertical gauges grow from the bottom of the bar and take the bottom filled rows of
			// the 16-pixel texture.
			graphics.blit(RenderPipelines.GUI_TEXTURED,texture,x,y + bar.height() - filled,0.0F,16 - filled,bar.width(),filled,bar.width(),filled,16,16,color);
		}
	}

	public static void fluidTooltip(CursedMachinePage.FluidBar bar,double mouseX,double mouseY,Consumer<Component> output) {
		// The hover area uses the same one-pixel inset as the drawn gauge.
		if (mouseX < bar.x() + 1 || mouseX > bar.x() + bar.width() + 1) return;
		if (mouseY < bar.y() + 1 || mouseY > bar.y() + bar.height() + 1) return;
		output.accept(NTMFluidProperties.getDisplayName(bar.content().type()));
		output.accept(Component.translatable("gui.cytavo.recipe.fluid_amount",Long.toString(bar.content().amount())).withStyle(ChatFormatting.GRAY));
		if (bar.content().pressure() != 0) output.accept(Component.translatable("gui.cytavo.recipe.fluid_pressure",bar.content().pressure()).withStyle(ChatFormatting.RED));
		FluidTraitTooltip.describe(bar.content().type(),output);
	}

	public static String decimalFormat(double value) {
		// Uses the text form of the fractional part to choose up to three decimals. For 2.5 the
		// fraction "0.5" gives "%,1.1f"; for 3.0, "0.0" is cut to "0" and has no dot, so it gives
		// "%,1.0f".
		String fraction = Double.toString(value - Math.floor(value));
		if (fraction.endsWith(".0")) fraction = fraction.substring(0,fraction.length() - 2);
		int dot = fraction.indexOf('.');
		int decimals = dot < 0 ? 0 : Math.clamp(fraction.length() - dot - 1,0,3);
		return "%,1." + decimals + "f";
	}

	public static String si(double value,boolean space) {
		// Zero and negative values get no prefix. For example, 2,500,000 gives floor(log1000) = 2,
		// scaled 2.5, so the text is "2.5M", or "2.5 M" with space set.
		int exponent = value <= 0 ? 0 : (int)Math.min(Math.floor(Math.log(value) / Math.log(1000)),9);
		double scaled = value / Math.pow(1000,exponent);
		// The decimal count comes from the scaled value. Locale.ROOT fixes the grouping and
		// decimal marks regardless of the player's locale.
		return String.format(Locale.ROOT,decimalFormat(scaled),scaled) + (space ? " " : "") + (exponent <= 0 ? "" : PREFIX[exponent - 1]);
	}

	/** Either shift key is held. */
	private static boolean shift() {
		return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
	}

	public static void costs(GuiGraphicsExtractor graphics,GenericRecipe recipe,int width,int height) {
		// Holding shift shows raw ticks and power per tick. Otherwise the duration is divided by
		// 20 to give seconds and the power multiplied by 20 to give power per second; for example,
		// 100 ticks shows as 5 s.
		boolean shift = shift();
		double duration = shift ? recipe.duration : recipe.duration / 20F;
		double power = shift ? recipe.power : recipe.power * 20F;
		Component time = Component.translatable(shift ? "gui.cytavo.recipe.time_t" : "gui.cytavo.recipe.time_s",String.format(Locale.ROOT,decimalFormat(duration),duration));
		Component energy = Component.translatable(shift ? "gui.cytavo.recipe.energy_t" : "gui.cytavo.recipe.energy_s",Component.translatable("gui.cytavo.recipe.energy_value",si(power,true)));
		// The time and energy lines sit right-aligned 18 and 9 pixels above the panel's bottom
		// edge.
		RecipePanel.rightAligned(graphics,time,width,height - 18,-12566464);
		RecipePanel.rightAligned(graphics,energy,width,height - 9,-12566464);
	}
}
