// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.GenericRecipes, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.jspecify.annotations.Nullable;

/**
 * A table of recipes of one kind, by internal name, in the order they were added. S is the table's
 * own type.
 */
public abstract class GenericRecipes<R extends GenericRecipe, S extends GenericRecipes<R, S>> {
    private final Map<String, R> byName = new LinkedHashMap<>();

    /** The table's name (namespace:path). */
    protected abstract String registryName();

    /** How the table's recipes are read and sent. */
    protected abstract RecipeSerializer<R> serializer();

    /** Checks the recipe and adds it; a second recipe of the same name throws. */
    public synchronized void register(R recipe) {
        recipe.materialize();
        if (byName.putIfAbsent(recipe.getInternalName(), recipe) != null)
            throw new IllegalArgumentException("Duplicate recipe " + recipe.getInternalName() + " in " + registryName());
    }

    public synchronized List<R> recipes() {
        return Collections.unmodifiableList(new ArrayList<>(byName.values()));
    }

    public synchronized @Nullable R get(String name) {
        return byName.get(name);
    }

    /** The first recipe (in table order) the filter accepts for the stack; none for an empty stack. */
    public @Nullable R findByItem(ItemStack stack, Predicate<? super R> filter) {
        if (stack.isEmpty()) return null;
        for (R recipe : recipes()) if (filter.test(recipe)) return recipe;
        return null;
    }
}
