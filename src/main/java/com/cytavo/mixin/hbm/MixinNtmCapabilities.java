/*
 * Runs PWRFuelContent.declareProxies at each call to NtmContracts.registerAll inside
 * NtmCapabilities.declareAll.
 */
package com.cytavo.mixin.hbm;

import com.hbm.capability.NtmCapabilities;
import com.cytavo.blocks.machine.pwr.PWRFuelContent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Declares the PWR fuel inventory proxies inside {@code declareAll}, just before
 * the contracts are registered.
 */
@Mixin(value = NtmCapabilities.class,remap = false)
public abstract class MixinNtmCapabilities {

	@Inject(method = "declareAll",at = @At(
			value = "INVOKE",
			target = "Lcom/hbm/capability/NtmContracts;registerAll(Ljava/util/List;)V"))
	private static void cytavo$inventoryProxyDeclarations(boolean putaStyle,CallbackInfo ci) {
		// Because this runs before the registerAll call starts, the proxies are already declared
		// when contracts are registered.
		PWRFuelContent.declareProxies();
	}
}
