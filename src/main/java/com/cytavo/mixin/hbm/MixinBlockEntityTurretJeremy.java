/*
 * Ends the Jeremy turret's updateFiringTick early when TurretFriendlyFire.blocked is true for this
 * turret. The check sits just after the getFirstConfigLoaded call, so the code after it in that
 * tick does not run.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.turret.TurretBaseNTBlockEntity;
import com.hbm.blockentity.turret.TurretJeremyBlockEntity;
import com.cytavo.control.endpoint.TurretFriendlyFire;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TurretJeremyBlockEntity.class, remap = false)
public abstract class MixinBlockEntityTurretJeremy {
	/**
	 * remap = false leaves target names unmapped, and require = 1 fails application if the
	 * injection point is missing.
	 */
	@Inject(method = "updateFiringTick", at = @At(value = "INVOKE", target = "Lcom/hbm/blockentity/turret/TurretJeremyBlockEntity;getFirstConfigLoaded()Lcom/hbm/items/weapon/sedna/BulletConfig;", shift = At.Shift.AFTER), cancellable = true, require = 1)
	private void cytavo$jeremyLine(CallbackInfo callback) {
		if (TurretFriendlyFire.blocked((TurretBaseNTBlockEntity)(Object)this))
			callback.cancel();
	}
}
