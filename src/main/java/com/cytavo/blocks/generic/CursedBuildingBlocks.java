/*
 * Describes a mixed concrete as two materials together with its registered block handle. Places
 * the mixed concretes and several decorative blocks into the Blocks tab behind existing entries.
 * Each entry is passed as a supplier, so a block handle is read only when the tab builds its
 * stack.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.special.CursedMixedMaterials;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class CursedBuildingBlocks {
    private CursedBuildingBlocks() {}
	/**
	 * Two materials mixed together, plus the registered block.
	 */
	public record Mixed(
			CursedMixedMaterials.Material a,
			CursedMixedMaterials.Material b,
			Reg.Handle<MixedConcreteBlock> block
	) {
		/** Registry path of the mixed concrete block. */
		public String id() {
			// The aliases appear in a-then-b order, so swapping the two materials gives a
			// different id.
			return "concrete__mixed_" + a.alias() + "_" + b.alias();
		}
	}
	public static void register() {
		// Mixed concretes, each inserted right after the brick concrete
		// in the BLOCKS tab.
		for (Mixed mixed : CursedBlocks.MIXED) {
			CreativeContents.insertAfter(
					CreativeContents.Tab.BLOCKS,
					Identifier.parse("hbm:brick_concrete"),
					() -> new ItemStack((ItemLike) mixed.block().get())
			);
		}
		// This shares the brick concrete anchor with the mixed concretes. How these entries are
		// ordered among themselves depends on how insertAfter handles a repeated anchor.
		CreativeContents.insertAfter(
				CreativeContents.Tab.BLOCKS,
				Identifier.parse("hbm:brick_concrete"),
				() -> new ItemStack((ItemLike) CursedBlocks.DECO_TURBINE.get())
		);
		CreativeContents.insertAfter(
				CreativeContents.Tab.BLOCKS,
				Identifier.parse("hbm:deco_rbmk_smooth"),
				() -> new ItemStack((ItemLike) CursedBlocks.DECO_RBMK_PANEL.get())
		);
		CreativeContents.insertAfter(
				CreativeContents.Tab.BLOCKS,
				Identifier.parse("hbm:deco_rbmk_smooth"),
				() -> new ItemStack((ItemLike) CursedBlocks.DECO_RBMK_SMOOTH_PANEL.get())
		);
	}
}
