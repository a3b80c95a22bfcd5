/*
 * Registers the realer simulant rod data, then adds the two rod block items to the machines
 * creative tab.
 */
package com.cytavo.blocks.machine.rbmk;

import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKData;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Realer simulant rod data and creative tab registration. */
public final class CursedRealerSimContent {
	private CursedRealerSimContent() {}

	public static void register() {
		CursedRBMKData.register();
		// Both entries are inserted before the same anchor, cytavo:wind_turbine_medium. This call
		// runs first, so its entry ends up ahead of the RBMK_ROD_REALERSIM_MOD entry.
		CursedCreativeContents.insertBefore(CreativeContents.Tab.MACHINES, Identifier.parse("cytavo:wind_turbine_medium"), () -> new ItemStack(CursedBlocks.RBMK_ROD_REALERSIM.get()));
		CursedCreativeContents.insertBefore(CreativeContents.Tab.MACHINES, Identifier.parse("cytavo:wind_turbine_medium"), () -> new ItemStack(CursedBlocks.RBMK_ROD_REALERSIM_MOD.get()));
	}
}
