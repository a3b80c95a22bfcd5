/*
 * Adds diagnostic lines to item tooltips: a component-family tag for PWR and LFTR parts, the
 * creative tab ids in advanced mode, the seismic lines, and a compatibility note for blocks whose
 * block entity is a control provider. compatible settles that last check by building one sample
 * block entity per block at the origin with its default state. It caches the result, so each block
 * is probed at most once.
 */
package com.cytavo.client;

import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.ControlPanelBlock;
import com.cytavo.blocks.machine.pwr.PWRComponentBlock;
import com.cytavo.blocks.machine.pwr.PWRPassiveBlock;
import com.cytavo.control.ControlProvider;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;

import org.jspecify.annotations.Nullable;

public final class CursedItemDiagnostics {
	/**
	 * Identity-keyed cache of probe results per block. A stored null means the probe ran and found
	 * no ControlProvider, and containsKey tells that apart from a block never probed.
	 */
	private static final Map<Block, @Nullable ControlProvider> CONTROLLABLE = new IdentityHashMap<>();
	private CursedItemDiagnostics() {}

	/**
	 * Synchronized because the shared cache is both read and filled here. Control panels and
	 * blocks without a block entity are rejected before any probe.
	 */
	public static synchronized boolean compatible(Block block) {
		if (!(block instanceof EntityBlock) || block instanceof ControlPanelBlock) return false;
		var cached = CONTROLLABLE.get(block);
		if (cached == null && !CONTROLLABLE.containsKey(block)) {
			var entity = ((EntityBlock)block).newBlockEntity(BlockPos.ZERO, block.defaultBlockState());
			cached = entity instanceof ControlProvider controllable ? controllable : null;
			CONTROLLABLE.put(block, cached);
		}
		// Only the sample entity is cached, and its controlEndpointActive answer is asked again on
		// every call.
		return cached != null && cached.controlEndpointActive();
	}

	public static void append(ItemStack stack, TooltipFlag flags, Consumer<Component> output) {
		if (stack.getItem() instanceof BlockItem item) {
			var block = item.getBlock();
			if (block instanceof PWRComponentBlock || block instanceof PWRPassiveBlock) component(output, "pwr");
			else if (block == CursedBlocks.MSR_ELEMENT.get() || block == CursedBlocks.MSR_PLUG.get()
					|| block == CursedBlocks.MSR_ARBITRARY.get() || block == CursedBlocks.MSR_EJECTOR.get())
				component(output, "lftr");
		}
		if (flags.isAdvanced()) {
			var tabs = CreativeTabDiagnostics.tabs(stack.getItem());
			if (!tabs.isEmpty()) {
				output.accept(Component.translatable("tooltip.cytavo.creative_tab_id").withStyle(ChatFormatting.GREEN));
				for (var tab : tabs)
					output.accept(Component.literal(" - " + tab).withStyle(ChatFormatting.DARK_GREEN));
			}
		}
		SeismicPresentation.tooltip(stack, output);
		// This check runs last, so the compatibility note follows everything else this method
		// adds.
		if (stack.getItem() instanceof BlockItem item && compatible(item.getBlock()))
			output.accept(Component.translatable("tooltip.cytavo.ccp_compatible").withStyle(ChatFormatting.GREEN));
	}

	private static void component(Consumer<Component> output, String family) {
		output.accept(Component.literal("[").append(Component.translatable("trait.cytavo.component." + family)).append("]").withStyle(ChatFormatting.GRAY));
		output.accept(Component.literal("-::").withStyle(ChatFormatting.GRAY).append(Component.translatable("trait.cytavo.component." + family + ".desc").withStyle(ChatFormatting.WHITE)));
	}
}
