/*
 * Reads the fluid stamped on a duct stack through FluidPipeBlock.stampedFluid, and both the name
 * and the tooltip branch on it, with Fluids.EMPTY meaning no stamp. A stamped stack's name is the
 * block name followed by the fluid's display name in brackets. Its tooltip then adds one line,
 * chosen by whether the fluid carries the FT_Magnetic trait.
 */
package com.cytavo.items.block;

import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.cytavo.inventory.fluid.trait.FT_Magnetic;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * The antimatter duct's item. Each FLUID_CONTENT subtype stamps its fluid on the placed duct; the
 * name carries that fluid, and the tooltip says whether a charged duct can hold it.
 */
public final class AmatPipeBlockItem extends BlockItem {
	public AmatPipeBlockItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		Fluid fluid = FluidPipeBlock.stampedFluid(stack);
		// An unstamped duct keeps the plain block name.
		if (fluid == Fluids.EMPTY) return super.getName(stack);
		// Built on an empty root, so the block name, the brackets and the fluid name are sibling
		// parts of one component.
		return Component.empty().append(super.getName(stack)).append(" (").append(NTMFluidProperties.getDisplayName(fluid)).append(")");
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		Fluid fluid = FluidPipeBlock.stampedFluid(stack);
		// An unstamped stack shows only the unset line and returns, so no magnetic or plain line
		// follows.
		if (fluid == Fluids.EMPTY) {
			lines.accept(Component.translatable("desc.cytavo.amat_duct.unset").withStyle(ChatFormatting.GRAY));
			return;
		}
		// Only magnetic fluids can be held by a charged duct; others need an uncharged one.
		lines.accept(NTMFluidProperties.hasTrait(fluid, FT_Magnetic.class)
				? Component.translatable("desc.cytavo.amat_duct.magnetic").withStyle(ChatFormatting.GOLD)
				: Component.translatable("desc.cytavo.amat_duct.plain").withStyle(ChatFormatting.GRAY));
	}
}
