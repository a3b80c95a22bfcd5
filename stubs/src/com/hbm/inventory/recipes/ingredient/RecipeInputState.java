// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ingredient.RecipeInputState, written from the addon's callers.
package com.hbm.inventory.recipes.ingredient;

public class RecipeInputState {
}
