// Stand-in for Minecraft: net.minecraft.world.item.crafting.SingleRecipeInput, written from the addon's callers.
package net.minecraft.world.item.crafting;

public class SingleRecipeInput {
}
