// Stand-in for the host mod (com.hbm): com.hbm.handler.HazmatRegistry, written from the addon's callers.
package com.hbm.handler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Radiation resistance of armour pieces; a player's resistance is the sum of what they wear. */
public final class HazmatRegistry {
    private static final Map<Item, Double> RESISTANCE = new HashMap<>();

    private HazmatRegistry() {
    }

    public static double getResistance(Player player) {
        double total = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            total += getResistance(player.getItemBySlot(slot));
        return total;
    }

    /** The resistance of one armour piece. */
    public static double getResistance(ItemStack armor) {
        return RESISTANCE.getOrDefault(armor.getItem(), 0D);
    }
}
