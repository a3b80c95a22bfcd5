// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.SimpleGenericRecipes, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

/** A recipe table whose rows are plain recipes of one class. */
public abstract class SimpleGenericRecipes<R extends GenericRecipe> extends GenericRecipes<R, SimpleGenericRecipes<R>> {
}
