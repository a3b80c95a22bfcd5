/*
 * Keeps the filter's species as a string in the stack's custom data and reads it back through
 * MSRFuel.named. filter is the only reader, and stack and use are the writers, both going through
 * CustomData.update. place and the tooltip both branch on filter returning null, which makes an
 * unset stack unplaceable and marks it in red.
 */
package com.cytavo.items.block;

import com.cytavo.blockentity.machine.lftr.MSRFuel;
import com.cytavo.blocks.CursedBlocks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * The fissile species filter's item. The species it passes is kept in the stack's custom data
 * under "filter" (the MSRFuel name, as the block entity saves it); using the item in the air steps
 * to the next species, sneaking steps back. A filter can only be placed once a species is set.
 */
public final class FFFilterItem extends BlockItem {
	private static final String KEY = "filter";

	public FFFilterItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	/** The species set on the stack, or null while none is set or the name is unknown. */
	public static @Nullable MSRFuel filter(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// A stack without custom data, without the key, or with a name that MSRFuel.named maps to
		// null all give null here.
		return data == null ? null : data.copyTag().getString(KEY).map(MSRFuel::named).orElse(null);
	}

	/** A filter item set to the species. */
	public static ItemStack stack(MSRFuel filter) {
		ItemStack stack = new ItemStack(CursedBlocks.FF_FILTER.get());
		// Writes the enum name, the same form that use writes and filter reads back.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(KEY, filter.name()));
		return stack;
	}

	/** Refuses the placement while no species is set. */
	@Override
	public InteractionResult place(BlockPlaceContext context) {
		// FAIL returns before super.place, so no block is set and the stack is not used up.
		return filter(context.getItemInHand()) == null ? InteractionResult.FAIL : super.place(context);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		MSRFuel current = filter(stack);
		MSRFuel[] species = MSRFuel.values();
		// An unset filter starts at the first species going forward and at the last going back.
		int index = current == null ? (player.isShiftKeyDown() ? species.length - 1 : 0)
				: Math.floorMod(current.ordinal() + (player.isShiftKeyDown() ? -1 : 1), species.length);
		// Example: with four species, sneaking from ordinal 0 gives floorMod(-1, 4) = 3, and
		// stepping on from 3 gives floorMod(4, 4) = 0, so the cycle wraps in both directions.
		MSRFuel next = species[index];
		// The stack is updated on both sides, but only the server sends the overlay message.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(KEY, next.name()));
		if (!level.isClientSide())
			player.sendOverlayMessage(Component.translatable("tile.ff_filter.filter", Component.translatable("tile.msr.fuel." + next.name())));
		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		MSRFuel filter = filter(stack);
		lines.accept(filter == null
				? Component.translatable("desc.cytavo.ff_filter.unset").withStyle(ChatFormatting.RED)
				: Component.translatable("tile.ff_filter.filter", Component.translatable("tile.msr.fuel." + filter.name())).withStyle(ChatFormatting.GRAY));
	}
}
