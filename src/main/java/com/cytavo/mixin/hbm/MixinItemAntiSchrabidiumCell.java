/*
 * Flags the cloud entity created while the anti-schrabidium cell item updates as a dropped item,
 * by calling dfc$antischrab(true) on the value returned from CloudFleijaEntity.statFac before the
 * original method goes on to use it.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.effect.CloudFleijaEntity;
import com.hbm.items.special.AntiSchrabidiumCellItem;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AntiSchrabidiumCellItem.class)
public abstract class MixinItemAntiSchrabidiumCell {

    @ModifyExpressionValue(method = "updateDroppedItem",at = @At(value = "INVOKE",target = "Lcom/hbm/entity/effect/CloudFleijaEntity;statFac(Lnet/minecraft/world/level/Level;IDDD)Lcom/hbm/entity/effect/CloudFleijaEntity;"))
    private CloudFleijaEntity cytavo$antiCloud(CloudFleijaEntity cloud) {
        // The same instance is returned, so the caller continues with the flagged cloud rather
        // than a copy.
        cloud.dfc$antischrab(true);
        return cloud;
    }
}
