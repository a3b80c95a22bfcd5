/*
 * Swaps each listed machine recipe page for a CursedMachinePage that wraps it and uses the
 * matching Kind. register performs the whole swap in one pass. batteries supplies the item list
 * shown in the battery slots.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.integration.recipeviewer.RecipePage;
import com.hbm.integration.recipeviewer.RecipePages;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.items.ModItems;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class CursedMachinePages {
	private CursedMachinePages() {}

	public static void register() {
		// The raw casts let each page, whatever its recipe type, pass through the generic replace
		// helper.
		replace((RecipePage)RecipePages.CENTRIFUGE,CursedMachinePage.Kind.CENTRIFUGE);
		replace((RecipePage)RecipePages.CHEMICAL_PLANT,CursedMachinePage.Kind.CHEMPLANT);
		replace((RecipePage)RecipePages.ASSEMBLY,CursedMachinePage.Kind.ASSEMBLER);
		replace((RecipePage)RecipePages.REFINERY,CursedMachinePage.Kind.REFINERY);
		replace((RecipePage)RecipePages.VACUUM_REFINERY,CursedMachinePage.Kind.VACUUM);
		replace((RecipePage)RecipePages.CRACKING,CursedMachinePage.Kind.CRACKING);
		replace((RecipePage)RecipePages.REFORMING,CursedMachinePage.Kind.REFORMER);
		replace((RecipePage)RecipePages.HYDROTREATING,CursedMachinePage.Kind.HYDROTREATER);
		replace((RecipePage)RecipePages.ARC_WELDER,CursedMachinePage.Kind.ARC_WELDER);
		replace((RecipePage)RecipePages.SOLDERING,CursedMachinePage.Kind.SOLDERING);
		replace((RecipePage)RecipePages.CRYSTALLIZER,CursedMachinePage.Kind.ACIDIZER);
		replace((RecipePage)RecipePages.PUREX,CursedMachinePage.Kind.PUREX);
		replace((RecipePage)RecipePages.PLASMA_FORGE,CursedMachinePage.Kind.PLASMA_FORGE);
	}

	private static <T extends GenericRecipe> void replace(RecipePage<T> original,CursedMachinePage.Kind kind) {
		// Builds the wrapper around the original page and hands it to CursedRecipePages to take
		// that page's place.
		CursedRecipePages.replace(new CursedMachinePage<>(original,kind));
	}

	/** Every registered battery, shown in the battery slots. */
	static List<ItemStack> batteries() {
		// Builds a fresh list of stacks, one per battery entry, on every call.
		return ModItems.BATTERIES.stream().map(item -> new ItemStack((ItemLike)item.get())).toList();
	}
}
