/*
 * Registers the RTG blast furnace recipes, then adds its item to the machines creative tab just
 * before hbm:machine_diesel.
 */
package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipes;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class RTGBlastFurnaceContent {
private RTGBlastFurnaceContent() {}

public static void register() {
	RTGBlastFurnaceRecipes.register();
	CreativeContents.insertBefore(CreativeContents.Tab.MACHINES, Identifier.parse("hbm:machine_diesel"),
		() -> new ItemStack(CursedBlocks.MACHINE_DIFURNACE_RTG.get()));
}
}
