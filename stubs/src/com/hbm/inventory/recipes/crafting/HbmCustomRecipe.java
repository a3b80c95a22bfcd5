// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.crafting.HbmCustomRecipe, written from the addon's callers.
package com.hbm.inventory.recipes.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A crafting recipe with code-defined matching: it matches when {@link #matchesInput} does and every
 * filled slot's component state is one {@link #acceptsInputState} takes.
 */
public abstract class HbmCustomRecipe implements Recipe<CraftingInput> {
    public static final RecipeType<HbmCustomRecipe> TYPE = RecipeType.simple("hbm:custom_crafting");

    protected abstract boolean matchesInput(CraftingInput input, Level level);

    /** Whether the stack in the slot may carry the components it has; by default any. */
    public boolean acceptsInputState(CraftingInput input, int slot, ItemStack output) {
        return true;
    }

    public boolean matches(CraftingInput input, Level level) {
        if (!matchesInput(input, level)) return false;
        ItemStack output = assemble(input);
        for (int slot = 0; slot < input.size(); slot++)
            if (!input.getItem(slot).isEmpty() && !acceptsInputState(input, slot, output)) return false;
        return true;
    }

    public abstract RecipeSerializer<? extends HbmCustomRecipe> getSerializer();

    public RecipeType<HbmCustomRecipe> getType() {
        return TYPE;
    }
}
