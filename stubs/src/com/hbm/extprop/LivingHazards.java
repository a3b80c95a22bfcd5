// Stand-in for the host mod (com.hbm): com.hbm.extprop.LivingHazards, written from the addon's callers.
package com.hbm.extprop;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/** The hazard doses a living entity has taken: radiation, digamma, neutron activation, black lung, asbestos. */
public final class LivingHazards {
    private static final Map<UUID, Doses> DOSES = new ConcurrentHashMap<>();

    private LivingHazards() {
    }

    private static final class Doses {
        double radiation;
        double digamma;
        double neutron;
        int blackLung;
        int asbestos;
    }

    private static Doses of(LivingEntity entity) {
        return DOSES.computeIfAbsent(entity.getUUID(), unused -> new Doses());
    }

    public static double radiation(LivingEntity entity) {
        return of(entity).radiation;
    }

    public static void setRadiation(LivingEntity entity, double radiation) {
        of(entity).radiation = Math.max(0, radiation);
    }

    public static double digamma(LivingEntity entity) {
        return of(entity).digamma;
    }

    public static void setDigamma(LivingEntity entity, double digamma) {
        of(entity).digamma = Math.max(0, digamma);
    }

    public static double neutron(LivingEntity entity) {
        return of(entity).neutron;
    }

    public static int blackLung(LivingEntity entity) {
        return of(entity).blackLung;
    }

    public static void addBlackLung(LivingEntity entity, int amount) {
        of(entity).blackLung += amount;
    }

    public static int asbestos(LivingEntity entity) {
        return of(entity).asbestos;
    }

    public static void addAsbestos(LivingEntity entity, int amount) {
        of(entity).asbestos += amount;
    }
}
