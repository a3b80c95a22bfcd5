// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ingredient.RecipeInputState, written from the addon's callers.
package com.hbm.inventory.recipes.ingredient;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Whether a recipe input's component state is one a recipe may take. */
public final class RecipeInputState {
    private RecipeInputState() {
    }

    /** The ingredient accepts the stack, and the stack carries no components of its own. */
    public static boolean accepts(Ingredient ingredient, ItemStack stack) {
        return ingredient.test(stack) && stack.getComponentsPatch().isEmpty();
    }

    /** The stack carries no components of its own besides {@code allowed}. */
    public static boolean only(ItemStack stack, DataComponentType<?> allowed) {
        return stack.getComponentsPatch().forget(type -> type == allowed).isEmpty();
    }
}
