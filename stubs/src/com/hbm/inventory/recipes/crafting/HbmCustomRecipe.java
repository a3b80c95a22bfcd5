// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.crafting.HbmCustomRecipe, written from the addon's callers.
package com.hbm.inventory.recipes.crafting;

public class HbmCustomRecipe {
}
