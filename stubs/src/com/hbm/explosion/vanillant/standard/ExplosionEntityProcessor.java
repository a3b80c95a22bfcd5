// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.standard.ExplosionEntityProcessor, written from the addon's callers.
package com.hbm.explosion.vanillant.standard;

import com.hbm.explosion.vanillant.ComposableExplosion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Vanilla-like explosion damage and knockback for the entities within twice the size. */
public class ExplosionEntityProcessor {
    public void process(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, float size) {
        double range = size * 2.0;
        if (range <= 0) return;
        Vec3 center = new Vec3(x, y, z);
        for (Entity entity : level.getEntities(null, new AABB(center, center).inflate(range + 1))) {
            if (entity.ignoreExplosion(explosion)) continue;
            double distance = Math.sqrt(entity.distanceToSqr(center));
            double scaled = distance / range;
            if (scaled > 1.0) continue;
            // Force here is only the distance falloff. Vanilla explosions also scale it by how
            // much of the entity the centre can see, and scale the knockback by blast protection.
            double force = 1.0 - scaled;
            attack(entity, explosion, damage(force, range));
            if (distance > 0) {
                Vec3 push = entity.position().subtract(center).normalize().scale(force * knockbackDamping(entity));
                entity.setDeltaMovement(entity.getDeltaMovement().add(push));
            }
        }
    }

    /** Vanilla's damage formula for the force (1 at the centre, 0 at the edge). */
    protected float damage(double force, double range) {
        return (float) ((int) ((force * force + force) / 2.0 * 7.0 * range + 1.0));
    }

    /** Hurts the entity with explosion damage. */
    public void attack(Entity entity, ComposableExplosion explosion, float damage) {
        entity.hurtServer(explosion.level(), explosion.level().damageSources().explosion(null, null), damage);
    }

    /** How much of the knockback the entity takes: spectators none, everything else all of it. */
    public static double knockbackDamping(Entity entity) {
        return entity.isSpectator() ? 0.0 : 1.0;
    }
}
