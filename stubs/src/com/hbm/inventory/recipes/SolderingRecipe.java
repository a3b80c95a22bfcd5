// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.SolderingRecipe, written from the addon's callers.
package com.hbm.inventory.recipes;

import java.util.Arrays;

import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;

import net.minecraft.world.item.crafting.RecipeSerializer;

/** A soldering recipe: item inputs 0..2 are the toppings, 3..4 the boards, 5 the solder. */
public class SolderingRecipe extends GenericRecipe {
    public static final RecipeSerializer<SolderingRecipe> SERIALIZER =
            new RecipeSerializer<>(mapCodec(SolderingRecipe::new), streamCodec(SolderingRecipe::new));

    public SolderingRecipe(String name) {
        super(name);
    }

    public GenericRecipes<?, ?> table() {
        return ModRecipes.SOLDERING;
    }

    public CountIngredient[] toppings() {
        return slice(0, 3);
    }

    public CountIngredient[] pcb() {
        return slice(3, 5);
    }

    public CountIngredient[] solder() {
        return slice(5, 6);
    }

    private CountIngredient[] slice(int from, int to) {
        return from >= inputItem.length ? new CountIngredient[0] : Arrays.copyOfRange(inputItem, from, Math.min(to, inputItem.length));
    }
}
