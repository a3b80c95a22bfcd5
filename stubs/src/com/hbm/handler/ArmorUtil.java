// Stand-in for the host mod (com.hbm): com.hbm.handler.ArmorUtil, written from the addon's callers.
package com.hbm.handler;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** What protective gear a player wears. */
public final class ArmorUtil {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private ArmorUtil() {
    }

    /** A full hazmat suit: every armour piece has radiation resistance. */
    public static boolean checkForHazmat(Player player) {
        for (EquipmentSlot slot : ARMOR)
            if (HazmatRegistry.getResistance(player.getItemBySlot(slot)) <= 0) return false;
        return true;
    }

    /** A heavy hazmat suit: full hazmat with a total resistance of at least 2. */
    public static boolean checkForHaz2(Player player) {
        return checkForHazmat(player) && HazmatRegistry.getResistance(player) >= 2;
    }

    /** Heat protection (as asbestos gear gives): fire resistance. */
    public static boolean checkForAsbestos(Player player) {
        return player.hasEffect(MobEffects.FIRE_RESISTANCE);
    }

    /** Wears down the gas mask's filter (the helmet) by the damage. */
    public static void damageGasMaskFilter(LivingEntity entity, int damage) {
        ItemStack helmet = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (helmet.isEmpty() || !helmet.isDamageableItem()) return;
        helmet.setDamageValue(Math.min(helmet.getMaxDamage(), helmet.getDamageValue() + damage));
    }
}
