// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.ZirnoxDebrisEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A flying piece of a destroyed ZIRNOX reactor. */
public class ZirnoxDebrisEntity extends DebrisEntity<ZirnoxDebrisEntity.DebrisType> {
    public enum DebrisType {
        EXCHANGER, CONCRETE, BLANK, SHRAPNEL, ELEMENT, GRAPHITE
    }

    public ZirnoxDebrisEntity(EntityType<? extends ZirnoxDebrisEntity> type, Level level) {
        super(type, level, DebrisType.values(), DebrisType.BLANK);
    }

    public ZirnoxDebrisEntity(Level level, double x, double y, double z, DebrisType type) {
        super(ModEntities.ZIRNOX_DEBRIS.get(), level, DebrisType.values(), type);
        setPos(x, y, z);
    }
}
