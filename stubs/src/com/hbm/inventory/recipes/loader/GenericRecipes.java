// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.GenericRecipes, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.jspecify.annotations.Nullable;

/**
 * A table of recipes of one kind, by internal name, in the order they were added. S is the table's
 * own type.
 */
public abstract class GenericRecipes<R extends GenericRecipe, S extends GenericRecipes<R, S>> {
    private final Map<String, R> byName = new LinkedHashMap<>();
    private boolean loaded;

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

    /**
     * The table's data, read once when the table is first used: every
     * {@code data/<namespace>/<table namespace>/<table path>/<id>.json} on the class path (as data-pack
     * registries are laid out), decoded with the serializer and registered. A file that doesn't decode fails.
     */
    private void loadData() {
        if (loaded) return;
        loaded = true;
        Identifier table = Identifier.parse(registryName());
        String directory = table.getNamespace().equals("minecraft") ? table.getPath() : table.getNamespace() + "/" + table.getPath();
        RegistryDataLoader.listJson(directory).forEach((id, files) -> {
            JsonElement json = RegistryDataLoader.readJson(files.getFirst());
            register(serializer().codec().codec().parse(JsonOps.INSTANCE, json)
                    .getOrThrow(error -> new IllegalStateException("Failed to load recipe " + id + " of " + registryName() + ": " + error)));
        });
    }

    public synchronized List<R> recipes() {
        loadData();
        return Collections.unmodifiableList(new ArrayList<>(byName.values()));
    }

    public synchronized @Nullable R get(String name) {
        loadData();
        return byName.get(name);
    }

    /** The first recipe (in table order) the filter accepts for the stack; none for an empty stack. */
    public @Nullable R findByItem(ItemStack stack, Predicate<? super R> filter) {
        if (stack.isEmpty()) return null;
        // In this stub the stack is checked only for being empty, so any non-empty stack gets the
        // first recipe the filter accepts; nothing here matches the stack against the recipe
        // itself.
        for (R recipe : recipes()) if (filter.test(recipe)) return recipe;
        return null;
    }
}
