/*
 * Places the tank's item in the machines creative tab directly after the cytavo:mixingvat entry.
 */
package com.cytavo.blocks.machine.storage;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Registers the tank's creative tab entry. */
public final class FFTankContent {
	private FFTankContent() {}

	public static void register() {
		// The supplier defers reading CursedBlocks.FF_TANK until the stack is built.
		CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("cytavo:mixingvat"), () -> new ItemStack(CursedBlocks.FF_TANK.get()));
	}
}
