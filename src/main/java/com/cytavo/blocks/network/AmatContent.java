/*
 * Registers the antimatter graph and fluid, then adds the plain duct after the shielded solid duct
 * in the templates tab and the charger after the plain duct.
 */
package com.cytavo.blocks.network;

import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.network.AmatGraph;
import com.cytavo.blockentity.network.OrdinaryAntimatter;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.world.item.ItemStack;

/**
 * Registers the antimatter duct's graph and fluid, and its creative-tab entries.
 */
public final class AmatContent {
	private AmatContent() {}

	public static void register() {
		AmatGraph.register();
		OrdinaryAntimatter.register();

		CreativeContents.insertAfter(CreativeContents.Tab.TEMPLATES,
				CursedBlocks.FF_DUCT_SOLID_SHIELDED.id(), () -> new ItemStack(CursedBlocks.AMAT_DUCT.get()));
		// Anchored on AMAT_DUCT, so the charger follows the duct inserted just above.
		CreativeContents.insertAfter(CreativeContents.Tab.TEMPLATES,
				CursedBlocks.AMAT_DUCT.id(), () -> new ItemStack(CursedBlocks.AMAT_DUCT_CHARGER.get()));
	}
}
