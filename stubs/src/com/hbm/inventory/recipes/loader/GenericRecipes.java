// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.GenericRecipes, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

public class GenericRecipes<T, U> {
}
