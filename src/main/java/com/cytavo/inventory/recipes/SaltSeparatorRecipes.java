/*
 * Holds the one salt separator recipe table, with its own registry id and the salt separator
 * recipe serializer for its entries; register passes that shared instance to ModRecipes.addon.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.ModRecipes;
import com.hbm.inventory.recipes.loader.SimpleGenericRecipes;

import net.minecraft.world.item.crafting.RecipeSerializer;

public final class SaltSeparatorRecipes extends SimpleGenericRecipes<SaltSeparatorRecipe> {
	public static final SaltSeparatorRecipes INSTANCE = new SaltSeparatorRecipes();
	private SaltSeparatorRecipes() {}
	@Override protected String registryName() {return "cytavo:salt_separator";}

	@Override protected RecipeSerializer<SaltSeparatorRecipe> serializer() {return SaltSeparatorRecipe.SERIALIZER;}

	public static void register() {
		ModRecipes.addon(INSTANCE);
	}
}
