/*
 * A crafting recipe that unpacks a single CytavoFuelItem placed anywhere in the grid, with the
 * unpacked stack chosen by the item itself. Both matching and assembly find the stack through
 * ingredient(), so they always look at the same stack.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.crafting.HbmCustomRecipe;
import com.hbm.inventory.recipes.ingredient.RecipeInputState;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.CytavoFuelItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class CytavoFuelUnpacking extends HbmCustomRecipe {
    public static final CytavoFuelUnpacking INSTANCE = new CytavoFuelUnpacking();
    public static final RecipeSerializer<CytavoFuelUnpacking> SERIALIZER =
            new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

    /**
     * Returns EMPTY unless the grid holds exactly one non-empty stack. In that case it returns the
     * first non-empty slot, whatever the grid size.
     */
    private static ItemStack ingredient(CraftingInput input) {
        if (input.ingredientCount() != 1) return ItemStack.EMPTY;
        for (int slot = 0; slot < input.size(); slot++)
            if (!input.getItem(slot).isEmpty()) return input.getItem(slot);
        return ItemStack.EMPTY;
    }

    @Override
    protected boolean matchesInput(CraftingInput input, Level level) {
        ItemStack stack = ingredient(input);
        // Matches only a CytavoFuelItem that itself reports it can be unpacked.
        return stack.getItem() instanceof CytavoFuelItem fuel && fuel.canUnpack(stack);
    }

    @Override
    public boolean acceptsInputState(CraftingInput input,int slot,ItemStack output) {
        // Passes the slot's stack to RecipeInputState.only together with the THERMAL component.
        return RecipeInputState.only(input.getItem(slot),CursedDataComponents.THERMAL.get());
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack stack = ingredient(input);
        // The type is checked again because assemble can be reached without a prior match. A stack
        // of any other item yields EMPTY.
        return stack.getItem() instanceof CytavoFuelItem fuel ? fuel.unpack(stack) : ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<CytavoFuelUnpacking> getSerializer() {
        return SERIALIZER;
    }
}
