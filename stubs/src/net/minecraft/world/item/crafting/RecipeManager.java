// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeManager, written from the addon's callers.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The recipes a server knows, by id; lookups take the first recipe of the type that matches. */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public void add(RecipeHolder<?> recipe) {
        recipes.put(recipe.id(), recipe);
    }

    /**
     * Adds the data packs' recipes: every {@code data/<namespace>/recipe/<path>.json} on the class path,
     * read by the serializer its "type" names, under the id {@code <namespace>:<path>}. A recipe of an
     * unknown type, or one that doesn't decode, fails.
     */
    @SuppressWarnings("unchecked")
    public void loadDataPacks(HolderLookup.Provider registries) {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        ResourceKey<net.minecraft.core.Registry<Recipe<?>>> registry = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));
        RegistryDataLoader.listJson("recipe").forEach((id, files) -> {
            JsonElement json = RegistryDataLoader.readJson(files.getFirst());
            Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
            if (serializer == null) throw new IllegalStateException("Recipe " + id + " has an unknown type " + type);
            Object recipe = serializer.codec().codec().parse(ops, json)
                    .getOrThrow(error -> new IllegalStateException("Failed to load recipe " + id + ": " + error));
            add(new RecipeHolder<>(ResourceKey.create(registry, id), (Recipe<?>) recipe));
        });
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Unlike Minecraft, which finds no recipe for an empty input, this loop tests every recipe
        // of the type even then.
        for (RecipeHolder<?> holder : recipes.values())
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level))
                return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }

    /** A lookup of one recipe type in the level's recipes. */
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        // Minecraft's check remembers the last recipe found and tries it first; this one keeps
        // nothing and returns the first match in load order.
        return (input, level) -> level.recipeAccess().getRecipeFor(type, input, level);
    }

    @FunctionalInterface
    public interface CachedCheck<I extends RecipeInput, T extends Recipe<?>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level);
    }
}
