/*
 * Cancels the volcano core's server tick at its head whenever the level's server is a dedicated
 * server, so the core only ticks on an integrated server.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.bomb.VolcanoCoreBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VolcanoCoreBlockEntity.class)
public abstract class MixinBlockEntityVolcanoCore {
	@Inject(method = "tickServer", at = @At("HEAD"), cancellable = true, remap = false)
	private void cytavo$dedicatedServer(CallbackInfo callback) {
		VolcanoCoreBlockEntity core = (VolcanoCoreBlockEntity)(Object)this;
		// Checked every tick; once cancelled, none of the original tickServer body runs for that
		// tick.
		if (core.getLevel().getServer().isDedicatedServer())
			callback.cancel();
	}
}
