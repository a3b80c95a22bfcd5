// Stand-in for Minecraft: net.minecraft.world.damagesource.CombatTracker, written from the addon's callers.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/** The last hits an entity took (up to 64), in order, with the amounts actually dealt. */
public class CombatTracker {
    private final LivingEntity mob;
    private final List<Entry> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        if (entries.size() == 64)
            entries.remove(0);
        entries.add(new Entry(source, damage, mob.tickCount));
    }

    public record Entry(DamageSource source, float damage, int tick) {
    }
}
