// Stand-in for Minecraft: net.minecraft.world.item.enchantment.Enchantment, written from the addon's callers.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
