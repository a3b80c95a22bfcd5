package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Places the BM power box after the radio receiver in the machines creative tab. */
public final class BMPowerBoxContent {
	private BMPowerBoxContent() {}

	public static void register() {
		// The lambda delays BM_POWER_BOX.get() until CreativeContents calls it, not when
		// register() runs.
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("hbm:radiorec"),
				() -> new ItemStack(CursedBlocks.BM_POWER_BOX.get()));
	}
}
