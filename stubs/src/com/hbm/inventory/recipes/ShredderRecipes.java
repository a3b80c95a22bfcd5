// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ShredderRecipes, written from the addon's callers.
package com.hbm.inventory.recipes;

public class ShredderRecipes {
}
