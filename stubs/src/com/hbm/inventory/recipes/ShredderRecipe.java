// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ShredderRecipe, written from the addon's callers.
package com.hbm.inventory.recipes;

public class ShredderRecipe {
}
