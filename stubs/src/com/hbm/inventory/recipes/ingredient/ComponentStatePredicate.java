// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ingredient.ComponentStatePredicate, written from the addon's callers.
package com.hbm.inventory.recipes.ingredient;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.predicates.DataComponentPredicate;
import net.minecraft.world.item.ItemStack;

/**
 * A component predicate of a recipe input that also says which components of a matching stack it
 * accounts for (those may differ from the recipe's defaults).
 */
public interface ComponentStatePredicate extends DataComponentPredicate {
    boolean claims(DataComponentType<?> type, ItemStack stack);
}
