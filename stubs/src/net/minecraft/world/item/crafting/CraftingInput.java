// Stand-in for Minecraft: net.minecraft.world.item.crafting.CraftingInput, written from the addon's callers.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A crafting grid, row by row, and how many of its stacks are not empty. */
public final class CraftingInput implements RecipeInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = List.copyOf(items);
        int count = 0;
        for (ItemStack stack : items)
            if (!stack.isEmpty())
                count++;
        this.ingredientCount = count;
    }

    /**
     * Minecraft trims empty outer rows and columns here; this stub keeps the grid, width and
     * height as given.
     */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return new CraftingInput(width, height, items);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int ingredientCount() {
        return ingredientCount;
    }
}
