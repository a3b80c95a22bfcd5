/*
 * Adds tooltip lines to the DFC blocks, but only while the DFC runtime data is enabled. Core,
 * component and DFC machine blocks first get one trait line: multiblock in gray and modular in
 * green, plus a red core trait for core blocks. After that, at most one more line follows, chosen
 * by exact block instance. The receiver and the reinforced block get power, the exchanger gets
 * steam, and the stabilizer gets its translated description split into lines by
 * TooltipStyle.lines. Any other block gets no lines.
 */
package com.cytavo.client;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.blocks.machine.CoreCoreBlock;
import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.dfc.DfcMachineBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public final class DfcMachineTooltips {
	private DfcMachineTooltips() {
	}

	public static void append(Block block,Consumer<Component> out) {
		if (!DfcRuntimeData.enabled())
			return;
		if (block instanceof CoreCoreBlock
			|| block instanceof CoreComponentBlock
			|| block instanceof DfcMachineBlock) {
			// The gray style sits on the outer "< ... >" component. The green part is styled
			// inside its own append, so it keeps its colour.
			var traits = Component.literal("< ")
				.append(Component.translatable("trait.cytavo.machine.multiblock"))
				.append(Component.literal(" >")).withStyle(ChatFormatting.GRAY)
				.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.modular")).withStyle(ChatFormatting.GREEN));
			if (block instanceof CoreCoreBlock)
				traits.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.core")).withStyle(ChatFormatting.RED));
			out.accept(traits);
			// These are identity checks against the registered block instances. The else-if chain
			// means at most one extra line is added.
			if (block == ModBlocks.DFC_RECEIVER.get() || block == CursedBlocks.DFC_REINFORCED.get())
				out.accept(
					Component.literal("< ")
						.append(Component.translatable("trait.cytavo.machine.power"))
						.append(Component.literal(" >"))
						.withStyle(ChatFormatting.AQUA)
				);
			else if (block == CursedBlocks.DFC_EXCHANGER.get())
				out.accept(
					Component.literal("< ")
						.append(Component.translatable("trait.cytavo.machine.steam"))
						.append(Component.literal(" >"))
						.withStyle(ChatFormatting.GOLD)
				);
			else if (block == ModBlocks.DFC_STABILIZER.get())
				for (Component line : TooltipStyle.lines(Component.translatable("tile.dfc_stabilizer.desc")))
					out.accept(line);
		}
	}
}
