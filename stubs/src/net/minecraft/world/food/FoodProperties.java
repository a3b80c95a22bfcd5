// Stand-in for Minecraft: net.minecraft.world.food.FoodProperties, written from the addon's callers.
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder {
    }
}
