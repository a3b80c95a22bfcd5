// Stand-in for Minecraft: net.minecraft.world.item.crafting.Recipe, written from the addon's callers.
package net.minecraft.world.item.crafting;

public class Recipe<T> {
}
