// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.RecipeConditions, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

public class RecipeConditions {
}
