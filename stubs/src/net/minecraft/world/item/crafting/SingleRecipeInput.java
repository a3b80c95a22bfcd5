// Stand-in for Minecraft: net.minecraft.world.item.crafting.SingleRecipeInput, written from the addon's callers.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** One stack as a recipe input. */
public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0)
            throw new IllegalArgumentException("No item for index " + index);
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
