// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeSerializer, written from the addon's callers.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** How a kind of recipe is read from data and sent over the network. */
public record RecipeSerializer<T>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
}
