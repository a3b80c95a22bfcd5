package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.machine.SolBlasterEffects;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.recipes.SolBlasterRecipes;
import com.cytavo.items.machine.SolBlasterItems;
import com.cytavo.items.machine.SolBlasterMaterials;
import com.cytavo.items.weapon.CursedShields;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class SolBlasterContent {
private SolBlasterContent() {}

public static void register() {
	SolBlasterRecipes.register();
	SolBlasterItems.register();
	SolBlasterMaterials.register();
	SolBlasterEffects.register();
	CursedShields.register();
	// Registers the blaster's recipes, items, materials, effects and shields. It is listed right
	// after cytavo:amsp_receiver in the machines tab.
	CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("cytavo:amsp_receiver"),
		() -> new ItemStack(CursedBlocks.SOL_BLASTER.get()));
}
}
