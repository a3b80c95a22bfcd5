// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.GenericRecipe, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

public class GenericRecipe {
}
