// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeInput, written from the addon's callers.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** The stacks a recipe looks at. */
public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
