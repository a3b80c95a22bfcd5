/*
 * Lets every entry in CursedClientRegistration.ALL add its own Flywheel visualizers, entity
 * renderers and block-entity renderers. Each hook runs at TAIL, after the base registrations, and
 * hands on the same registrar the base method received, so Cytavo's entries come after the base
 * ones.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.CursedClientRegistration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientRegistry.class)
public abstract class MixinClientRegistry {
	@Inject(method = "registerFlywheelVisualizers", at = @At("TAIL"))
	private static void cytavo$flywheelVisualizers(CallbackInfo ci) {
		// Entries register in the order of ALL, and an empty list adds nothing.
		for (CursedClientRegistration registration : CursedClientRegistration.ALL)
			registration.registerFlywheelVisualizers();
	}

	@Inject(method = "registerEntityRenderers", at = @At("TAIL"))
	private static void cytavo$entityRenderers(ClientRegistry.EntityRendererRegistrar registrar,CallbackInfo ci) {
		for (CursedClientRegistration registration : CursedClientRegistration.ALL)
			registration.registerEntityRenderers(registrar);
	}

	@Inject(method = "registerBlockEntityRenderers", at = @At("TAIL"))
	private static void cytavo$blockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar,CallbackInfo ci) {
		for (CursedClientRegistration registration : CursedClientRegistration.ALL)
			registration.registerBlockEntityRenderers(registrar);
	}
}
