// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.B92BeamEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.PlainEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The B92's energy beam (exists only as a target kind here). */
public class B92BeamEntity extends PlainEntity {
    public B92BeamEntity(EntityType<? extends B92BeamEntity> type, Level level) {
        super(type, level);
    }
}
