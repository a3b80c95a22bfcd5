// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeSerializer, written from the addon's callers.
package net.minecraft.world.item.crafting;

public class RecipeSerializer<T> {
}
