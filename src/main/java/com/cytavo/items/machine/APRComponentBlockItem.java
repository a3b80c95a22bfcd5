/*
 * Block item for the APR component blocks whose displayed name follows the component type stored
 * on the stack. The constructor presets the stack's block-state component to SUPPORT. getName
 * reads the type back through APRComponentContent and picks a translation key from it. The tooltip
 * puts a multiblock marker row ahead of the inherited lines.
 */
package com.cytavo.items.machine;

import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.cytavo.blocks.machine.apr.APRComponentContent;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.TooltipDisplay;

/** {@link BlockItem} for the APR component blocks, naming the held {@link APRComponentBlock.Type Type}; {@code support} is the default state. */
public final class APRComponentBlockItem extends BlockItem {
	public APRComponentBlockItem(APRComponentBlock block, Properties properties) {
		// Presetting the BLOCK_STATE component makes a new stack of this item name and place as
		// SUPPORT unless another type is set on it.
		super(block, properties.component(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(APRComponentBlock.TYPE, APRComponentBlock.Type.SUPPORT)));
	}

	/** The block's bare name for {@code support}, the type-suffixed key otherwise. */
	@Override
	public Component getName(ItemStack stack) {
		APRComponentBlock.Type type = APRComponentContent.type(stack);
		// The key is the block's description id, plus a dot and the type's serialized name for any
		// type other than SUPPORT; SUPPORT keeps the bare id.
		return Component.translatable(getBlock().getDescriptionId() + (type == APRComponentBlock.Type.SUPPORT ? "" : "." + type.getSerializedName()));
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
		// Emitted before calling super so the marker is the first tooltip row.
		adder.accept(Component.literal("< ").append(Component.translatable("trait.cytavo.machine.multiblock")).append(" >").withStyle(ChatFormatting.GRAY));
		super.appendHoverText(stack, context, display, adder, flag);
	}
}
