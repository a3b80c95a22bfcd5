/*
 * Lists the test blocks in the control creative tab and registers fluid capability providers for
 * the test fluid source and tank blocks.
 */
package com.cytavo.blocks.test;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blockentity.DebugFluidSourceBlockEntity;
import com.cytavo.blockentity.DebugFluidTankBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.items.CursedCreativeContents;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class DebugContent {
	private DebugContent() {
	}

	public static void register() {
		// Entries are appended in the order of this list, and each supplier resolves its block
		// through get() only when called.
		for (Reg.Handle<? extends Block> block : List.of(
				CursedBlocks.TEST_BOOM,
				CursedBlocks.TEST_RBMK_JET,
				CursedBlocks.TEST_BLACKHOLE_RENDER,
				CursedBlocks.TEST_FLUID_VOIDER,
				CursedBlocks.TEST_RENDER,
				CursedBlocks.TEST_TOM,
				CursedBlocks.TEST_CIRCLE))
			CursedCreativeContents.append(
					CreativeContents.Tab.CONTROL,
					() -> new ItemStack(block.get()));
		// Both providers cast the block entity to the concrete type, so a handle whose block
		// creates any other entity type would throw ClassCastException here.
		CursedTaggedFluidCapabilities.registerProvider(CursedBlocks.TEST_FF_SOURCE,
				(level, pos, state, entity, side) -> ((DebugFluidSourceBlockEntity) entity).nativeFluidStore(pos, state, side));
		CursedTaggedFluidCapabilities.registerProvider(CursedBlocks.TEST_FF_TANK,
				(level, pos, state, entity, side) -> ((DebugFluidTankBlockEntity) entity).nativeFluidStore(pos, state, side));
	}
}
