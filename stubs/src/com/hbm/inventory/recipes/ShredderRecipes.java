// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ShredderRecipes, written from the addon's callers.
package com.hbm.inventory.recipes;

import com.hbm.inventory.recipes.loader.SimpleGenericRecipes;

import net.minecraft.world.item.crafting.RecipeSerializer;

/** The shredder's recipe table. */
public final class ShredderRecipes extends SimpleGenericRecipes<ShredderRecipe> {
    public static final ShredderRecipes INSTANCE = new ShredderRecipes();

    private ShredderRecipes() {
    }

    protected String registryName() {
        return "hbm:shredder";
    }

    protected RecipeSerializer<ShredderRecipe> serializer() {
        return ShredderRecipe.SERIALIZER;
    }
}
