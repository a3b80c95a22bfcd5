/*
 * Builds the tooltip for a pressurized-reactor block item, choosing lines by the block's class and
 * kind. Passive and component blocks get a multiblock/modular title, with extra trait lines for
 * some passive kinds. Every block gets its description or a hold-for-details hint. Fuel and
 * control columns get lines naming other blocks. Blocks that count as shielding, and blocks with
 * high blast resistance, get extra trait lines.
 */
package com.cytavo.items.machine;

import com.hbm.client.ModifierKeys;
import com.hbm.util.TooltipStyle;
import com.cytavo.blocks.machine.pwr.PWRColumnBlock;
import com.cytavo.blocks.machine.pwr.PWRComponentBlock;
import com.cytavo.blocks.machine.pwr.PWRPassiveBlock;
import com.cytavo.blocks.machine.pwr.PWRPortBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

public final class PWRBasicItem extends BlockItem {
	public PWRBasicItem(Block block,Item.Properties properties) {
		super(block,properties);
	}

	@Override
	public void appendHoverText(ItemStack stack,Item.TooltipContext context,TooltipDisplay display,Consumer<Component> lines,TooltipFlag flag) {
		super.appendHoverText(stack,context,display,lines,flag);
		if (getBlock() instanceof PWRPassiveBlock || getBlock() instanceof PWRComponentBlock) {
			lines.accept(Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock"))
					.append(" >").withStyle(ChatFormatting.GRAY)
					.append(Component.literal(" -").append(Component.translatable("trait.cytavo.machine.modular"))
							.withStyle(ChatFormatting.GREEN)));
			// This trait appears for every passive kind except EXCHANGER.
			if (getBlock() instanceof PWRPassiveBlock part && part.kind != PWRPassiveBlock.Kind.EXCHANGER) {
				lines.accept(Component.literal("< ")
						.append(Component.translatable("trait.cytavo.machine.heat_exchanger"))
						.append(" >").withStyle(ChatFormatting.GOLD));
			}
			// Conductors get one extra line built from two other blocks' translated names.
			if (getBlock() instanceof PWRPassiveBlock part && part.kind == PWRPassiveBlock.Kind.CONDUCTOR) {
				lines.accept(
						Component.translatable("cytavo.pwr.formerly_two",
								Component.translatable("block.hbm.reactor_conductor"),
								Component.translatable("block.hbm.reactor_computer")
						).withStyle(ChatFormatting.DARK_PURPLE)
				);
			}
		}
		if (ModifierKeys.detailsHeld()) {
			for (var line : TooltipStyle.lines(Component.translatable(getDescriptionId()+".desc")))
				lines.accept(line.copy().withStyle(ChatFormatting.YELLOW));
		} else lines.accept(TooltipStyle.holdDetails());
		// Fuel columns get the nuclear trait and a line naming one other block.
		if (getBlock() instanceof PWRColumnBlock column && column.kind == PWRColumnBlock.Kind.FUEL) {
			lines.accept(Component.translatable("trait.cytavo.machine.nuclear").withStyle(ChatFormatting.DARK_GREEN));
			lines.accept(
					Component.translatable("cytavo.pwr.formerly_one",
							Component.translatable("block.hbm.reactor_element")).withStyle(ChatFormatting.DARK_PURPLE)
			);
		}
		if (getBlock() instanceof PWRColumnBlock column && column.kind == PWRColumnBlock.Kind.CONTROL) {
			lines.accept(Component.translatable("cytavo.pwr.formerly_one",
					Component.translatable("block.hbm.reactor_control")).withStyle(ChatFormatting.DARK_PURPLE)
			);
		}
		// The radiation-shield line shows for ports and for any block that is neither a component
		// nor a passive part, such as columns.
		if (getBlock() instanceof PWRPortBlock||(!(getBlock() instanceof PWRComponentBlock)&&!(getBlock() instanceof PWRPassiveBlock)))
			lines.accept(Component.translatable("trait.cytavo.radshield").withStyle(ChatFormatting.DARK_GREEN));
		// Unlike the MSR item, this check does not require shielding; any resistance above 50 is
		// shown.
		if (getBlock().getExplosionResistance()>50)
			lines.accept(Component.translatable("trait.blastres",getBlock().getExplosionResistance()).withStyle(ChatFormatting.GOLD));
	}
}
