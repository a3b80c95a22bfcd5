/*
 * Keeps the Sol Blaster recipe table and looks up a recipe for an input stack. Primary recipes are
 * preferred over fallback and destroy ones, and automatic input is accepted only when a primary
 * recipe matches.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.ModRecipes;
import com.hbm.inventory.recipes.loader.SimpleGenericRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.jspecify.annotations.Nullable;

public final class SolBlasterRecipes extends SimpleGenericRecipes<SolBlasterRecipe> {
	public static final SolBlasterRecipes INSTANCE = new SolBlasterRecipes();
	private SolBlasterRecipes() {}
	@Override protected String registryName() { return "cytavo:sol_blaster"; }
	@Override protected RecipeSerializer<SolBlasterRecipe> serializer() { return SolBlasterRecipe.SERIALIZER; }

	/**
	 * Besides the kind filter, the recipe's single ingredient is tested against the stack again.
	 * The result is null when no primary recipe matches.
	 */
	public @Nullable SolBlasterRecipe primary(ItemStack input) {
		return findByItem(input, recipe -> recipe.kind() == SolBlasterRecipe.Kind.PRIMARY
				&& recipe.inputItem[0].ingredient().test(input));
	}

	/**
	 * A primary match always wins. Otherwise a matching fallback or destroy recipe found by
	 * findByItem is returned, or null if there is none.
	 */
	public @Nullable SolBlasterRecipe explicit(ItemStack input) {
		var primary = primary(input);
		if (primary != null) return primary;
		return findByItem(input, recipe -> recipe.kind() != SolBlasterRecipe.Kind.PRIMARY
				&& recipe.inputItem[0].ingredient().test(input));
	}

	/// Only primary recipes count as valid automatic input.
	public boolean validAutomaticInput(ItemStack input) { return primary(input) != null; }

	public static void register() { ModRecipes.addon(INSTANCE); }
}
