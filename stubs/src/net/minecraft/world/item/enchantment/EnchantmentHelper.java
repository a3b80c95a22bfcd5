// Stand-in for Minecraft: net.minecraft.world.item.enchantment.EnchantmentHelper, written from the addon's callers.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
