/*
 * Checks whether a turret's line of fire to its current target is obstructed by a living entity it
 * would not attack. It traces blocks from turret to target and cuts the ray at any block hit. It
 * then finds the nearest other living entity crossing the ray and asks the turret whether that
 * entity is an acceptable target.
 */
package com.cytavo.control.endpoint;

import com.hbm.blockentity.turret.TurretBaseNTBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcAiming;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TurretFriendlyFire {
    private TurretFriendlyFire() {}

    /** Would the shot hit something the turret will not shoot? */
    public static boolean blocked(TurretBaseNTBlockEntity turret) {
        Entity target = turret.target;
        // With no target there is nothing to shoot, so the shot is never blocked.
        if (target == null)
            return false;

        Vec3 origin = turret.getTurretPos();
        Vec3 end = turret.getEntityPos(target);
        BlockHitResult hit = DfcAiming.segment(turret.getLevel(), origin, end, null,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE);
        // Shortening the ray at a block hit stops entities behind walls from counting.
        if (hit.getType() != HitResult.Type.MISS
                || origin.distanceToSqr(hit.getLocation()) < origin.distanceToSqr(end))
            end = hit.getLocation();

        Entity first = null;
        double firstDistance = origin.distanceToSqr(end);
        // The target itself is excluded, and boxes are padded by 0.3 so near misses still count.
        for (Entity e : turret.getLevel().getEntities(target, new AABB(origin, end).inflate(0.3),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator())) {
            AABB box = e.getBoundingBox().inflate(0.3);
            Optional<Vec3> clipped = box.clip(origin, end);
            // Squared distances are compared; a box enclosing the muzzle counts as distance 0.
            double distance = box.contains(origin) ? 0
                    : clipped.map(origin::distanceToSqr).orElse(Double.POSITIVE_INFINITY);
            if (distance < firstDistance) {
                first = e;
                firstDistance = distance;
            }
        }
        return first != null && !turret.entityAcceptableTarget(first);
    }
}
