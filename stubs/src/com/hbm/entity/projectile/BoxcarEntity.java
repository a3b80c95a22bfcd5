// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BoxcarEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A boxcar dropped from the sky. */
public class BoxcarEntity extends FallingBurstEntity {
    public BoxcarEntity(EntityType<? extends BoxcarEntity> type, Level level) {
        super(type, level, 4F, 0);
    }
}
