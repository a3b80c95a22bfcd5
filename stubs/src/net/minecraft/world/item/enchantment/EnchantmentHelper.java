// Stand-in for Minecraft: net.minecraft.world.item.enchantment.EnchantmentHelper, written from the addon's callers.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemInstance;

public class EnchantmentHelper {
    /** The level of the enchantment on the item; items carry no enchantments here, so it is 0. */
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemInstance item) {
        // Minecraft reads it from the item's enchantments.
        return 0;
    }
}
