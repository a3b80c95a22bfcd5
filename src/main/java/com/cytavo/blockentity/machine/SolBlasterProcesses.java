/*
 * Turns one stack into what a blast leaves behind by trying rules in a fixed order and returning
 * at the first rule that applies.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blocks.ModBlocks;
import com.hbm.hazard.HazardEntry;
import com.hbm.hazard.HazardSystem;
import com.hbm.hazard.type.HazardTypeRadiation;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.RTGPelletItem;
import com.cytavo.hazard.type.CursedRadiationHazard;
import com.cytavo.inventory.recipes.SolBlasterRecipe;
import com.cytavo.inventory.recipes.SolBlasterRecipes;
import com.cytavo.items.CursedItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class SolBlasterProcesses {
	public static final TagKey<Block> ORGANIC_BLOCKS = TagKey.create(Registries.BLOCK, Identifier.parse("cytavo:sol_blaster_organics"));
	private SolBlasterProcesses() { }
	public static ItemStack process(ItemStack input) {
		if (input.isEmpty()) return input;
		// Contagion is removed from the input stack itself, so even an item that no rule changes
		// comes back without it.
		input.remove(ModDataComponents.CONTAGION.get());
		// Explicit recipes take priority over every built-in rule below.
		SolBlasterRecipe recipe = SolBlasterRecipes.INSTANCE.explicit(input);
		if (recipe != null) return recipe.result();
		if (input.is(CursedItems.FISSITE_SHIELD.get())) return new ItemStack(CursedItems.MYSTICITE_SHIELD.get());
		if (input.getItem() instanceof RTGPelletItem rtg) {
			ItemStack next = rtg.getDecayItem();
			// An RTG pellet or reprocessable item without a product falls through to the food,
			// organic and radiation rules.
			if (next != null) return next;
		} else if (input.getItem() instanceof SolBlasterReprocessable fuel) {
			ItemStack next = fuel.reprocessingProduct(input);
			if (!next.isEmpty()) return next;
		}
		// Food and organic blocks are destroyed. Any other item with a radiation hazard becomes a
		// single slaked sellafield block, and anything else is returned unchanged.
		if (input.has(DataComponents.FOOD)) return ItemStack.EMPTY;
		if (input.getItem() instanceof BlockItem block && block.getBlock().defaultBlockState().is(ORGANIC_BLOCKS)) return ItemStack.EMPTY;
		for (HazardEntry hazard : HazardSystem.getHazardsFromStack(input)) if (hazard.type instanceof HazardTypeRadiation || hazard.type instanceof CursedRadiationHazard) return new ItemStack(ModBlocks.SELLAFIELD_SLAKED.get());
		return input;
	}
}
