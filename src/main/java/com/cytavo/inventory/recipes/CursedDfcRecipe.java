/*
 * A one-item-in, one-item-out recipe for the "cytavo:dfc" table that also carries a required flux,
 * which must be positive. The flux travels through both the data codec and the network codec.
 * materialize() rejects any recipe that does not have exactly one single-count item input and one
 * fixed, non-empty item output. result() depends on that check having passed.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;
import com.hbm.util.DataCodecs;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class CursedDfcRecipe extends GenericRecipe {
    /**
     * Adds a "required_flux" long to the generic recipe codec. Zero or negative values fail
     * decoding with an error instead of producing a recipe.
     */
    public static final MapCodec<CursedDfcRecipe> MAP_CODEC = mapCodec(
            CursedDfcRecipe::new,
            DataCodecs.LONG.validate(value -> value > 0L ? DataResult.success(value) : DataResult.error(() -> "DFC flux must be positive")).fieldOf("required_flux"),
            (recipe, value) -> recipe.requiredFlux = value,
            recipe -> recipe.requiredFlux
    );
    /**
     * Flux is written as a variable-length long, so small values take fewer bytes on the wire.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf,Long> FLUX_CODEC =
            StreamCodec.of((buffer,value) -> buffer.writeVarLong(value), RegistryFriendlyByteBuf::readVarLong);
    /**
     * Decoding goes through flux(), so a received value of zero or less throws instead of being
     * stored.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,CursedDfcRecipe> STREAM_CODEC = streamCodec(
            CursedDfcRecipe::new, FLUX_CODEC, CursedDfcRecipe::flux, CursedDfcRecipe::requiredFlux
    );
    public static final RecipeSerializer<CursedDfcRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private long requiredFlux;

    public CursedDfcRecipe(String name) {
        super(name);
    }

    public long requiredFlux() {
        return this.requiredFlux;
    }

    /**
     * Returns this so that it can be chained while building a recipe.
     */
    public CursedDfcRecipe flux(long flux) {
        if (flux <= 0L) throw new IllegalArgumentException("DFC flux must be positive");
        this.requiredFlux = flux;
        return this;
    }

    @Override
    public GenericRecipes<?,?> table() {
        return CursedDfcRecipes.INSTANCE;
    }

    @Override
    public void materialize() {
        super.materialize();
        // This runs after the parent has resolved the inputs and outputs. A recipe whose flux was
        // never set still has 0 and is rejected here too.
        if (this.requiredFlux <= 0L || this.inputItem.length != 1 || this.inputItem[0].count() != 1
                || this.inputFluid.length != 0 || this.outputFluid.length != 0
                || this.outputItems().length != 1 || this.outputItems()[0].unwrap().size() != 1
                || this.outputItems()[0].unwrap().getFirst().value().isEmpty())
            throw new IllegalArgumentException("DFC recipe must have one singular item input and one deterministic item output: " + getInternalName());
    }

    public ItemStack result() {
        // Copies the stack so that callers can change or consume the result without altering the
        // recipe's stored output.
        return this.outputItems()[0].unwrap().getFirst().value().copy();
    }
}
