// Stand-in for the host mod (com.hbm): com.hbm.handler.EntityEffectHandler, written from the addon's callers.
package com.hbm.handler;

import com.hbm.config.RadiationConfig;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.hazard.HazardSystem;
import com.hbm.util.ContaminationUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** The host's per-entity effects: carried hazards and the radiation of the chunk the entity stands in. */
public final class EntityEffectHandler {
    private EntityEffectHandler() {
    }

    /** Run for every living entity every tick; works every hazardRate ticks. */
    public static void onUpdate(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel) || entity.tickCount % RadiationConfig.hazardRate != 0) return;
        HazardSystem.updateLivingInventory(entity);
        handleBiomeRadiation(entity);
    }

    /** The entity takes a share of its chunk's radiation. */
    private static void handleBiomeRadiation(LivingEntity entity) {
        double radiation = RadiationSystemNT.getRadForCoord((ServerLevel) entity.level(), entity.blockPosition());
        if (radiation > 0)
            ContaminationUtil.contaminate(entity, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.RAD_BYPASS,
                    radiation / 20D * RadiationConfig.hazardRate / 100D);
    }
}
