// Stand-in for Minecraft: net.minecraft.world.item.enchantment.Enchantments, written from the addon's callers.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
