/*
 * Defines a single shaped crafting recipe that turns a fixed 3x3 arrangement of parts into one
 * GUN_CYTAVO_AMRIFLE stack. The recipe carries no data of its own, so its serializer uses unit
 * codecs that always decode to the shared INSTANCE.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.material.MaterialTagRegistry;
import com.hbm.inventory.recipes.crafting.HbmCustomRecipe;
import com.hbm.items.ModItems;
import com.cytavo.items.CursedItems;
import com.cytavo.items.weapon.AMRifleParts;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class AMRifleRecipe extends HbmCustomRecipe {
    public static final AMRifleRecipe INSTANCE = new AMRifleRecipe();
    public static final RecipeSerializer<AMRifleRecipe> SERIALIZER =
            new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

    @Override
    protected boolean matchesInput(CraftingInput input,Level level) {
        // The width and height are checked first so that getItem indices are fixed grid cells in
        // row-major order: 0-2 are the top row, 3-5 the middle, and 6-8 the bottom. Slots 2 and 8
        // must stay empty.
        return input.width() == 3 && input.height() == 3
                && input.getItem(0).is(MaterialTagRegistry.SRN.crystal())
                && input.getItem(1).is(ModItems.CIRCUIT_BISMOID.get())
                && input.getItem(2).isEmpty()
                && input.getItem(3).is(MaterialTagRegistry.ANY_BISMOIDBRONZE.barrelLight())
                && input.getItem(4).is(AMRifleParts.ULTRA_ALLOY.receiverLight())
                && input.getItem(5).is(CursedItems.CELLS_MYSTICITE_FILLED.get())
                && input.getItem(6).is(MaterialTagRegistry.BIGMT.mechanism())
                && input.getItem(7).is(MaterialTagRegistry.ANY_HARDPLASTIC.grip())
                && input.getItem(8).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        // The output ignores the input stacks entirely, so any components on the parts are not
        // carried over to the rifle.
        return new ItemStack(CursedItems.GUN_CYTAVO_AMRIFLE.get());
    }

    @Override
    public RecipeSerializer<AMRifleRecipe> getSerializer() {
        return SERIALIZER;
    }
}
