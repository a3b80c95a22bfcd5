/*
 * Stops the Chekhov turret's firing tick early when TurretFriendlyFire.blocked reports true for
 * it. The check runs right after the tick fetches its first loaded bullet config, so the rest of
 * that tick's firing code is skipped.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.turret.TurretBaseNTBlockEntity;
import com.hbm.blockentity.turret.TurretChekhovBlockEntity;
import com.cytavo.control.endpoint.TurretFriendlyFire;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TurretChekhovBlockEntity.class,remap = false)
public abstract class MixinBlockEntityTurretChekhov {
	/**
	 * require = 1 makes mixin application fail if the getFirstConfigLoaded call is not found.
	 */
	@Inject(method = "updateFiringTick", at = @At(value = "INVOKE", target = "Lcom/hbm/blockentity/turret/TurretChekhovBlockEntity;getFirstConfigLoaded()Lcom/hbm/items/weapon/sedna/BulletConfig;", shift = At.Shift.AFTER), cancellable = true, require = 1)
	private void cytavo$chekhovLine(CallbackInfo callback) {
		if (TurretFriendlyFire.blocked((TurretBaseNTBlockEntity)(Object)this))
			callback.cancel();
	}
}
