// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ChemicalPlantRecipe, written from the addon's callers.
package com.hbm.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;

import net.minecraft.world.item.crafting.RecipeSerializer;

/** A chemical plant recipe (up to three items and fluids in and out). */
public class ChemicalPlantRecipe extends GenericRecipe {
    public static final RecipeSerializer<ChemicalPlantRecipe> SERIALIZER =
            new RecipeSerializer<>(mapCodec(ChemicalPlantRecipe::new), streamCodec(ChemicalPlantRecipe::new));

    public ChemicalPlantRecipe(String name) {
        super(name);
    }

    public GenericRecipes<?, ?> table() {
        return ModRecipes.CHEMICAL_PLANT;
    }
}
