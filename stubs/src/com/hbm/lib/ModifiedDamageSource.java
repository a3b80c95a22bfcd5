// Stand-in for the host mod (com.hbm): com.hbm.lib.ModifiedDamageSource, written from the addon's callers.
package com.hbm.lib;

import net.minecraft.world.damagesource.DamageSource;

/**
 * A damage source with the host's modifiers: whether it ignores the target's hurt cooldown, how much
 * armour it pierces, the damage below which it does not pierce, and the share of damage resistance it
 * ignores.
 */
public class ModifiedDamageSource extends DamageSource {
    public final boolean bypassesCooldown;
    public final double armorPiercing;
    public final double pierceThreshold;
    public final double pierceResistance;

    protected ModifiedDamageSource(DamageSource source, boolean bypassesCooldown, double armorPiercing, double pierceThreshold, double pierceResistance) {
        super(source.typeHolder(), source.getDirectEntity(), source.getEntity(), source.sourcePositionRaw());
        this.bypassesCooldown = bypassesCooldown;
        this.armorPiercing = armorPiercing;
        this.pierceThreshold = pierceThreshold;
        this.pierceResistance = pierceResistance;
    }

    public static ModifiedDamageSource of(DamageSource source, boolean bypassesCooldown, double armorPiercing, double pierceThreshold, double pierceResistance) {
        return new ModifiedDamageSource(source, bypassesCooldown, armorPiercing, pierceThreshold, pierceResistance);
    }

    /** The source, ignoring the target's hurt cooldown. */
    public static ModifiedDamageSource bypassingCooldown(DamageSource source) {
        return of(source, true, 0, 0, 0);
    }
}
