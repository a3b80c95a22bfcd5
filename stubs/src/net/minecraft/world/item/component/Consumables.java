// Stand-in for Minecraft: net.minecraft.world.item.component.Consumables, written from the addon's callers.
package net.minecraft.world.item.component;

public class Consumables {
    /**
     * No drink animation or sound here, unlike Minecraft's default drink.
     */
    public static final Consumable DEFAULT_DRINK = Consumable.builder().consumeSeconds(1.6F).build();
}
