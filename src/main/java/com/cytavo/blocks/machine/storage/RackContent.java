/*
 * Places the server rack's item in the blocks creative tab directly after the hbm:trapdoor_steel
 * entry.
 */
package com.cytavo.blocks.machine.storage;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Registers the server rack's creative tab entry. */
public final class RackContent {
	private RackContent() {}

	public static void register() {
		// The supplier defers reading CursedBlocks.SELLACITY_RACK until the stack is built.
		CreativeContents.insertAfter(CreativeContents.Tab.BLOCKS, Identifier.parse("hbm:trapdoor_steel"), () -> new ItemStack(CursedBlocks.SELLACITY_RACK.get()));
	}
}
