// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeManager, written from the addon's callers.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The recipes a server knows, by id; lookups take the first recipe of the type that matches. */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public void add(RecipeHolder<?> recipe) {
        recipes.put(recipe.id(), recipe);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes.values())
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level))
                return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }

    /** A lookup of one recipe type in the level's recipes. */
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return (input, level) -> level.recipeAccess().getRecipeFor(type, input, level);
    }

    @FunctionalInterface
    public interface CachedCheck<I extends RecipeInput, T extends Recipe<?>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level);
    }
}
