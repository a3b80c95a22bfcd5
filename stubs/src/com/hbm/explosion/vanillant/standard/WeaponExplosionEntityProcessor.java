// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor, written from the addon's callers.
package com.hbm.explosion.vanillant.standard;

/**
 * Weapon blast damage: a fixed peak damage falling off linearly to 0 at the node distance, with armour
 * piercing values for the damage source.
 */
public class WeaponExplosionEntityProcessor extends ExplosionEntityProcessor {
    private final double nodeDistance;
    private final float damage;

    public WeaponExplosionEntityProcessor(double nodeDistance, float damage) {
        this.nodeDistance = nodeDistance;
        this.damage = damage;
    }

    /** The peak damage, falling off linearly to 0 at the node distance. */
    @Override
    protected float damage(double force, double range) {
        double distance = (1 - force) * range;
        return (float) (damage * Math.max(0, 1 - distance / nodeDistance));
    }

    /** Damage below which armour is not pierced. */
    protected float pierceThreshold() {
        return 0F;
    }

    /** Share of armour the blast ignores. */
    protected float pierceResistance() {
        return 0F;
    }
}
