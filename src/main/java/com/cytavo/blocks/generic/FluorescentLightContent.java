/*
 * Supplies the lamp's item stacks and registers its content. It initialises
 * FluorescentLightColumns, adds an unlit and a lit lamp before the BROOF entry in the blocks tab,
 * and appends the emitter to the control tab.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.FluorescentLightColumns;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;

public final class FluorescentLightContent {
	private FluorescentLightContent() {}

	public static ItemStack stack(boolean lit) {
		ItemStack stack = new ItemStack(CursedBlocks.LIGHT_UNLIT.get());
		if (lit)
			stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(FluorescentLightBlock.LIT, true));
		return stack;
	}

	public static void register() {
		FluorescentLightColumns.init();

		CursedCreativeContents.insertBefore(CreativeContents.Tab.BLOCKS, CursedBlocks.BROOF.id(), () -> stack(false));
		CursedCreativeContents.insertBefore(CreativeContents.Tab.BLOCKS, CursedBlocks.BROOF.id(), () -> stack(true));
		CursedCreativeContents.append(CreativeContents.Tab.CONTROL, () -> new ItemStack(CursedBlocks.LIGHT_EMITTER.get()));
	}
}
