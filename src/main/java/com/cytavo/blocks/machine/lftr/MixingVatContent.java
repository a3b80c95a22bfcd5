/*
 * Adds the mixing vat to the machines creative tab directly after cytavo:lwr_reflector, the last
 * block that MSRContent chains into that tab.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class MixingVatContent {
	private MixingVatContent() {}

	public static void register() {
		CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("cytavo:lwr_reflector"),
				() -> new ItemStack(CursedBlocks.MIXINGVAT.get()));
	}
}
