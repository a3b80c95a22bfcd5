// Stand-in for Minecraft: net.minecraft.world.item.Rarity, written from the addon's callers.
package net.minecraft.world.item;

/**
 * Names only; Minecraft's rarities also carry a text colour.
 */
public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
