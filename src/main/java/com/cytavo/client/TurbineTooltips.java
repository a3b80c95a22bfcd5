/*
 * Appends tooltip lines for turbine component blocks and does nothing for other blocks. The lines
 * come in a fixed order: a beta notice, a trait line, optional glass text, the part's weight, and
 * a power line for generators.
 */
package com.cytavo.client;

import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.turbine.TurbinePart;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;

/** Tooltip lines for modular turbine component blocks. */
public final class TurbineTooltips {
	private TurbineTooltips() {}

	public static void append(Block block, Consumer<Component> output) {
		if (!(block instanceof TurbineComponentBlock component)) return;
		TurbinePart part = component.part();
		output.accept(Component.translatable("gui.cytavo.turbine.beta").withStyle(ChatFormatting.LIGHT_PURPLE));
		// Builds "< multiblock >" in gray followed by " -modular" in green; core parts get a red "
		// -core" appended below.
		MutableComponent traits = Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock"))
				.append(Component.literal(" >")).withStyle(ChatFormatting.GRAY)
				.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.modular"))
						.withStyle(ChatFormatting.GREEN));
		if (part.role() == TurbinePart.Role.CORE) {
			traits.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.core"))
					.withStyle(ChatFormatting.RED));
		}
		output.accept(traits);
		if (part.skin() == TurbinePart.Skin.GLASS) {
			// Glass-skinned parts get the glass description, emitted line by line as TooltipStyle
			// splits it.
			for (Component line : TooltipStyle.lines(Component.translatable("info.turbine._tooltip.glass"))) {
				output.accept(line);
			}
		}
		output.accept(Component.translatable("info.turbine.weight", Component.translatable("gui.cytavo.turbine.weight_unit",
				"+" + Double.toString(part.weight()))).withStyle(ChatFormatting.AQUA));
		if (part.role() == TurbinePart.Role.GENERATOR) {
			// Generators show a fixed power argument of 5 rather than a per-part value.
			output.accept(Component.translatable("info.turbine._tooltip.power", 5D)
					.withStyle(ChatFormatting.GOLD));
		}
	}
}
