// Stand-in for the host mod (com.hbm): com.hbm.util.ContaminationUtil, written from the addon's callers.
package com.hbm.util;

import com.hbm.extprop.LivingHazards;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Radiation and digamma doses on living entities (stored through LivingHazards). */
public final class ContaminationUtil {
    public enum HazardType { RADIATION, DIGAMMA, NEUTRON }

    /** CREATIVE also doses creative players; RAD_BYPASS ignores protection; DIGAMMA is a digamma dose; HAZMAT is cut by worn protection. */
    public enum ContaminationType { CREATIVE, RAD_BYPASS, DIGAMMA, HAZMAT }

    private ContaminationUtil() {
    }

    /** Doses the entity; returns whether any dose was applied. */
    public static boolean contaminate(LivingEntity entity, HazardType hazard, ContaminationType type, double amount) {
        if (amount <= 0D) return false;
        if (type != ContaminationType.CREATIVE && entity instanceof Player player && (player.isCreative() || player.isSpectator()))
            return false;
        if (hazard == HazardType.DIGAMMA || type == ContaminationType.DIGAMMA) {
            applyDigammaData(entity, amount);
            return true;
        }
        double dose = type == ContaminationType.RAD_BYPASS || type == ContaminationType.CREATIVE || !(entity instanceof Player player)
                ? amount : amount * calculateRadiationMod(player);
        LivingHazards.setRadiation(entity, LivingHazards.radiation(entity) + dose);
        return dose > 0D;
    }

    public static void applyDigammaData(LivingEntity entity, double amount) {
        LivingHazards.setDigamma(entity, LivingHazards.digamma(entity) + amount);
    }

    /** The player's accumulated radiation. */
    public static double getPlayerRads(Player player) {
        return LivingHazards.radiation(player);
    }

    /** The share of radiation that reaches the player through worn protection (1 = none). */
    public static double calculateRadiationMod(Player player) {
        // A fixed 1 in this stub, so HAZMAT doses reach players in full whatever they wear.
        return 1D;
    }

    /** Irradiates an area: every living entity within range gets rad, falling off linearly with distance. */
    public static void radiate(net.minecraft.world.level.Level level, double x, double y, double z, double range, double rad) {
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(x - range, y - range, z - range, x + range, y + range, z + range);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box)) {
            double distance = Math.sqrt(entity.distanceToSqr(x, y, z));
            if (distance <= range) contaminate(entity, HazardType.RADIATION, ContaminationType.RAD_BYPASS, rad * (1 - distance / range));
        }
    }

    /** Tells the player their radiation. */
    public static void printGeigerData(Player player) {
        player.sendSystemMessage(Component.translatable("geiger.playerRad", String.format(Locale.ROOT, "%.1f", getPlayerRads(player))));
    }
}
