// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ingredient.ComponentStatePredicate, written from the addon's callers.
package com.hbm.inventory.recipes.ingredient;

public interface ComponentStatePredicate {
}
