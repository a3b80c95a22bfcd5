// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.SimpleGenericRecipes, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

public class SimpleGenericRecipes<T> {
}
