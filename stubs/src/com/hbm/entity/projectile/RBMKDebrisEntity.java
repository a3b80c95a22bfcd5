// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.RBMKDebrisEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A flying piece of a destroyed RBMK column. */
public class RBMKDebrisEntity extends DebrisEntity<RBMKDebrisEntity.DebrisType> {
    public enum DebrisType {
        BLANK, GRAPHITE, LID, FUEL, ROD
    }

    public RBMKDebrisEntity(EntityType<? extends RBMKDebrisEntity> type, Level level) {
        super(type, level, DebrisType.values(), DebrisType.BLANK);
    }

    public RBMKDebrisEntity(Level level, double x, double y, double z, DebrisType type) {
        super(ModEntities.RBMK_DEBRIS.get(), level, DebrisType.values(), type);
        setPos(x, y, z);
    }
}
