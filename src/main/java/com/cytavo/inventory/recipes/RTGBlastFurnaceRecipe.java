/*
 * A two-item recipe for the RTG blast furnace table that has one fixed item output and no fluids,
 * duration or power. The two inputs match in either order. cost0 and cost1 work out the count to
 * take from each given stack according to which order matched, and hasAmounts checks both stacks
 * against those counts.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class RTGBlastFurnaceRecipe extends GenericRecipe {
    public static final MapCodec<RTGBlastFurnaceRecipe> MAP_CODEC = mapCodec(RTGBlastFurnaceRecipe::new);
    public static final StreamCodec<RegistryFriendlyByteBuf,RTGBlastFurnaceRecipe> STREAM_CODEC = streamCodec(RTGBlastFurnaceRecipe::new);
    public static final RecipeSerializer<RTGBlastFurnaceRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC,STREAM_CODEC);

    public RTGBlastFurnaceRecipe(String name) {
        super(name);
    }

    @Override
    public GenericRecipes<?,?> table() {
        return RTGBlastFurnaceRecipes.INSTANCE;
    }

    @Override
    public void materialize() {
        super.materialize();
        // Any extra input, fluid, nonzero duration or power, or a random or empty output is
        // rejected when the recipe is loaded.
        if (this.inputItem.length != 2 || this.inputFluid.length != 0 || this.outputFluid.length != 0 || this.duration != 0 || this.power != 0L || this.outputItems().length != 1 || this.outputItems()[0].unwrap().size() != 1 || result().isEmpty())
            throw new IllegalArgumentException("RTG blast furnace requires two inputs and one deterministic output: " + getInternalName());
    }

    private boolean direct(ItemStack first,ItemStack second) {
        return this.inputItem[0].matchesItem(first) && this.inputItem[1].matchesItem(second);
    }

    public boolean matches(ItemStack first,ItemStack second) {
        // Order-independent: the pair is accepted as given or swapped.
        return direct(first,second) || direct(second,first);
    }

    public int cost0(ItemStack first,ItemStack second) {
        // The count is taken from whichever ingredient the first stack matched. For example, with
        // inputs [2 iron, 1 coal] called as (coal, iron), direct is false, so cost0 is 1 (coal)
        // and cost1 is 2 (iron).
        return this.inputItem[direct(first,second) ? 0 : 1].count();
    }

    public int cost1(ItemStack first,ItemStack second) {
        return this.inputItem[direct(first,second) ? 1 : 0].count();
    }

    public boolean hasAmounts(ItemStack first,ItemStack second) {
        // This checks counts only; callers should first confirm the item types with matches.
        return first.getCount() >= cost0(first,second) && second.getCount() >= cost1(first,second);
    }

    public ItemStack result() {
        //noinspection DataFlowIssue
        return this.outputItems()[0].unwrap().getFirst().value();
    }
}
