// Stand-in for Minecraft: net.minecraft.world.item.crafting.CraftingInput, written from the addon's callers.
package net.minecraft.world.item.crafting;

public class CraftingInput {
}
