// Stand-in for Minecraft: net.minecraft.world.item.enchantment.Enchantment, written from the addon's callers.
package net.minecraft.world.item.enchantment;

/** An enchantment (kept in the ENCHANTMENT registry). */
public class Enchantment {
}
