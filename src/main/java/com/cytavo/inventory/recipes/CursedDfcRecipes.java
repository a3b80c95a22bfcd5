/*
 * The lookup table that holds every CursedDfcRecipe. register() must be called so that ModRecipes
 * loads it under "cytavo:dfc".
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.ModRecipes;
import com.hbm.inventory.recipes.loader.SimpleGenericRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.jspecify.annotations.Nullable;

/**
 * Table of DFC recipes, registered as "cytavo:dfc".
 */
public final class CursedDfcRecipes extends SimpleGenericRecipes<CursedDfcRecipe> {
    public static final CursedDfcRecipes INSTANCE = new CursedDfcRecipes();

    private CursedDfcRecipes() {
    }

    @Override
    protected String registryName() {
        return "cytavo:dfc";
    }

    @Override
    protected RecipeSerializer<CursedDfcRecipe> serializer() {
        return CursedDfcRecipe.SERIALIZER;
    }

    public @Nullable CursedDfcRecipe find(ItemStack input) {
        // Only inputItem[0] is tested, which relies on materialize() having guaranteed exactly one
        // input.
        return findByItem(input, recipe -> recipe.inputItem[0].test(input));
    }

    public static void register() {
        ModRecipes.addon(INSTANCE);
    }
}
