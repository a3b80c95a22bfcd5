/*
 * Suppresses the work effects of FabricationBlockEntity.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.processing.FabricationBlockEntity;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = FabricationBlockEntity.class, remap = false)
abstract class MixinFabricationWorkEffects {
    @WrapWithCondition(method = "tickFabrication", at = @At(value = "INVOKE", target = "Lcom/hbm/blockentity/processing/FabricationBlockEntity;emitWorkEffects()V"))
    private boolean cytavo$replaceEffects(FabricationBlockEntity entity) {
		// The condition is always false, so tickFabrication never calls emitWorkEffects.
		return false;
    }
}
