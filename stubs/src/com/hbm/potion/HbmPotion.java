// Stand-in for the host mod (com.hbm): com.hbm.potion.HbmPotion, written from the addon's callers.
package com.hbm.potion;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.hbm.util.ContaminationUtil;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** The host's mob effects. */
public final class HbmPotion {
    /** Radiation: the entity takes (amplifier + 1) RAD each tick. */
    private static final RegistryHandle<MobEffect> RADIATION = Registrar.registerMobEffect("hbm:radiation",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x84C128) {
                @Override
                public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
                    ContaminationUtil.contaminate(entity, ContaminationUtil.HazardType.RADIATION,
                            ContaminationUtil.ContaminationType.RAD_BYPASS, amplifier + 1);
                    return true;
                }

                @Override
                public boolean shouldApplyEffectTickThisTick(int remainingDuration, int amplifier) {
                    return true;
                }
            });
    /** Mutation: the entity is changed by radiation (only a marker effect here). */
    private static final RegistryHandle<MobEffect> MUTATION = Registrar.registerMobEffect("hbm:mutation",
            () -> new MobEffect(MobEffectCategory.NEUTRAL, 0x800080) {
            });

    private HbmPotion() {
    }

    public static Holder<MobEffect> radiation() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(RADIATION.get());
    }

    public static Holder<MobEffect> mutation() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(MUTATION.get());
    }
}
