// Stand-in for the host mod (com.hbm): com.hbm.entity.grenade.GrenadeUniversalEntity, written from the addon's callers.
package com.hbm.entity.grenade;

import com.hbm.entity.PlainEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A thrown grenade (exists only as a target kind here). */
public class GrenadeUniversalEntity extends PlainEntity {
    public GrenadeUniversalEntity(EntityType<? extends GrenadeUniversalEntity> type, Level level) {
        super(type, level);
    }
}
