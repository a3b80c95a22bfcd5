// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeHolder, written from the addon's callers.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

/** A recipe with its id. */
public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
}
