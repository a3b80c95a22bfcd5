// Stand-in for Minecraft: net.minecraft.world.food.FoodData, written from the addon's callers.
package net.minecraft.world.food;

/** A player's food level (0 to 20) and saturation (at most the food level). */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** Adds the food and the saturation; saturation grows by food times modifier times 2. */
    public void eat(int food, float saturationModifier) {
        foodLevel = Math.clamp(food + foodLevel, 0, 20);
        saturationLevel = Math.clamp(saturationLevel + food * saturationModifier * 2.0F, 0.0F, foodLevel);
    }
}
