// Stand-in for the host mod (com.hbm): com.hbm.hazard.helper.HazardHelper, written from the addon's callers.
package com.hbm.hazard.helper;

import com.hbm.items.ModItems;

import net.minecraft.world.entity.LivingEntity;

/** Helpers shared by the hazard kinds. */
public final class HazardHelper {
    private HazardHelper() {
    }

    /** Whether the entity holds tongs (the reacher) in either hand, which keeps hazards at arm's length. */
    public static boolean isHoldingReacher(LivingEntity entity) {
        return entity.getMainHandItem().is(ModItems.REACHER.get()) || entity.getOffhandItem().is(ModItems.REACHER.get());
    }
}
