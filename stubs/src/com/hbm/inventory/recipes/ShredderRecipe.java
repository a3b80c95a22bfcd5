// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ShredderRecipe, written from the addon's callers.
package com.hbm.inventory.recipes;

import java.util.concurrent.ThreadLocalRandom;

import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;

import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** A shredder recipe: one input item, one output whose stacks are weighted. */
public class ShredderRecipe extends GenericRecipe {
    public static final RecipeSerializer<ShredderRecipe> SERIALIZER =
            new RecipeSerializer<>(mapCodec(ShredderRecipe::new), streamCodec(ShredderRecipe::new));

    public ShredderRecipe(String name) {
        super(name);
    }

    public GenericRecipes<?, ?> table() {
        return ShredderRecipes.INSTANCE;
    }

    public CountIngredient input() {
        return inputItem[0];
    }

    /** The output's first stack (what the recipe is listed as making). */
    public ItemStack output() {
        return outputItem.length == 0 ? ItemStack.EMPTY : outputItem[0].unwrap().getFirst().value();
    }

    /** One roll of the output by weight (a copy). */
    public ItemStack roll() {
        if (outputItem.length == 0) return ItemStack.EMPTY;
        WeightedList<ItemStack> output = outputItem[0];
        int total = 0;
        for (Weighted<ItemStack> entry : output.unwrap()) total += entry.weight();
        int pick = ThreadLocalRandom.current().nextInt(Math.max(1, total));
        for (Weighted<ItemStack> entry : output.unwrap()) {
            pick -= entry.weight();
            if (pick < 0) return entry.value().copy();
        }
        return output.unwrap().getLast().value().copy();
    }

    public void materialize() {
        super.materialize();
        if (inputItem.length != 1 || outputItem.length != 1)
            throw new IllegalArgumentException("Shredder recipe needs one input and one output: " + name);
    }
}
