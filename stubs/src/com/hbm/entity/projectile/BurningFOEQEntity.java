// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BurningFOEQEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A burning F.O.E.Q. satellite. */
public class BurningFOEQEntity extends FallingBurstEntity {
    public BurningFOEQEntity(EntityType<? extends BurningFOEQEntity> type, Level level) {
        super(type, level, 6F, 5);
    }
}
