// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.SolderingRecipe, written from the addon's callers.
package com.hbm.inventory.recipes;

public class SolderingRecipe {
}
