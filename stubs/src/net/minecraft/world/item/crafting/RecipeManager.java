// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeManager, written from the addon's callers.
package net.minecraft.world.item.crafting;

public class RecipeManager {
    public static class CachedCheck {
    }
}
