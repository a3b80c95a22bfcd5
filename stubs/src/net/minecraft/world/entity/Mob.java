// Stand-in for Minecraft: net.minecraft.world.entity.Mob, written from the addon's callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity with a mind of its own; it acts like any living entity here. */
public abstract class Mob extends LivingEntity {
    /**
     * No goals, navigation or other AI here, unlike Minecraft's Mob.
     */
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
