// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BulletEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.PlainEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An old-style bullet (exists only as a target kind here). */
public class BulletEntity extends PlainEntity {
    public BulletEntity(EntityType<? extends BulletEntity> type, Level level) {
        super(type, level);
    }
}
