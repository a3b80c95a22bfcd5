/*
 * The lookup table for RTGBlastFurnaceRecipe, which register() hands to ModRecipes under
 * "cytavo:rtg_blast_furnace". find() scans it for a recipe whose two item inputs fit a pair of
 * stacks in either order.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.ModRecipes;
import com.hbm.inventory.recipes.loader.SimpleGenericRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.jspecify.annotations.Nullable;

/**
 * Table of RTG blast furnace recipes, registered as "cytavo:rtg_blast_furnace".
 */
public final class RTGBlastFurnaceRecipes extends SimpleGenericRecipes<RTGBlastFurnaceRecipe> {
    public static final RTGBlastFurnaceRecipes INSTANCE = new RTGBlastFurnaceRecipes();

    private RTGBlastFurnaceRecipes() {
    }

    @Override
    protected String registryName() {
        return "cytavo:rtg_blast_furnace";
    }

    @Override
    protected RecipeSerializer<RTGBlastFurnaceRecipe> serializer() {
        return RTGBlastFurnaceRecipe.SERIALIZER;
    }

    public static void register() {
        ModRecipes.addon(INSTANCE);
    }

    public @Nullable RTGBlastFurnaceRecipe find(ItemStack first,ItemStack second) {
        // An empty slot never matches, so no recipe is looked up.
        if (first.isEmpty() || second.isEmpty()) return null;
        // The first recipe in table order wins. Only item types are checked here, so stack sizes
        // still need hasAmounts.
        for (RTGBlastFurnaceRecipe recipe : recipes()) if (recipe.matches(first,second)) return recipe;
        return null;
    }
}
