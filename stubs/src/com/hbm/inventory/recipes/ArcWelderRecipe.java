// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ArcWelderRecipe, written from the addon's callers.
package com.hbm.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;

import net.minecraft.world.item.crafting.RecipeSerializer;

/** An arc welder recipe: up to three item inputs, one output. */
public class ArcWelderRecipe extends GenericRecipe {
    public static final RecipeSerializer<ArcWelderRecipe> SERIALIZER =
            new RecipeSerializer<>(mapCodec(ArcWelderRecipe::new), streamCodec(ArcWelderRecipe::new));

    public ArcWelderRecipe(String name) {
        super(name);
    }

    public GenericRecipes<?, ?> table() {
        return ModRecipes.ARC_WELDER;
    }
}
