// Stand-in for the host mod (com.hbm): com.hbm.explosion.NuclearShockwave, written from the addon's callers.
package com.hbm.explosion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The blast wave of a nuke: hurts and pushes every entity within range, falling off with distance. */
public final class NuclearShockwave {
    private NuclearShockwave() {
    }

    public static void sweep(Level level, double x, double y, double z, double range) {
        if (!(level instanceof ServerLevel server) || range <= 0) return;
        Vec3 center = new Vec3(x, y, z);
        for (Entity entity : server.getEntities(null, new AABB(center, center).inflate(range))) {
            double distance = Math.sqrt(entity.distanceToSqr(center));
            if (distance > range) continue;
            double force = 1 - distance / range;
            entity.hurtServer(server, server.damageSources().explosion(null, null), (float) (force * 100));
            Vec3 push = distance == 0 ? Vec3.ZERO : entity.position().subtract(center).normalize().scale(force);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
        }
    }
}
