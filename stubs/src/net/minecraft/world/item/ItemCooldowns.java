// Stand-in for Minecraft: net.minecraft.world.item.ItemCooldowns, written from the addon's callers.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Items a player cannot use for a while, counted in the player's ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        // Cooldowns are keyed by item, not by Minecraft's stack cooldown group.
        cooldowns.put(stack.getItem(), tickCount + ticks);
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(end -> end <= tickCount);
    }
}
