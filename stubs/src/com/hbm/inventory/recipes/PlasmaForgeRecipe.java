// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.PlasmaForgeRecipe, written from the addon's callers.
package com.hbm.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;
import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** A plasma forge recipe; the plasma must be at least {@link #ignitionTemp} hot. */
public class PlasmaForgeRecipe extends GenericRecipe {
    public static final RecipeSerializer<PlasmaForgeRecipe> SERIALIZER = new RecipeSerializer<>(
            mapCodec(PlasmaForgeRecipe::new, Codec.LONG.optionalFieldOf("ignition", 0L), (recipe, value) -> recipe.ignitionTemp = value, recipe -> recipe.ignitionTemp),
            streamCodec(PlasmaForgeRecipe::new, StreamCodec.of((buffer, value) -> buffer.writeVarLong(value), buffer -> buffer.readVarLong()), (recipe, value) -> recipe.ignitionTemp = value, recipe -> recipe.ignitionTemp));

    public long ignitionTemp;

    public PlasmaForgeRecipe(String name) {
        super(name);
    }

    public GenericRecipes<?, ?> table() {
        return ModRecipes.PLASMA_FORGE;
    }
}
