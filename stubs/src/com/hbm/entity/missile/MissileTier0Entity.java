// Stand-in for the host mod (com.hbm): com.hbm.entity.missile.MissileTier0Entity, written from the addon's callers.
package com.hbm.entity.missile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The smallest missiles (tier 0). */
public abstract class MissileTier0Entity extends Missile {
    protected MissileTier0Entity(EntityType<? extends MissileTier0Entity> type, Level level) {
        super(type, level);
    }
}
