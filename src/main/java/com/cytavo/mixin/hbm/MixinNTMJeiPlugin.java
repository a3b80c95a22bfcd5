/*
 * After HBM's JEI plugin registers its GUI handlers, one more is added for the PWR terminal
 * screen, with its areas supplied by PWRJeiAreas.
 */
package com.cytavo.mixin.hbm;

import com.hbm.integration.jei.NTMJeiPlugin;
import com.cytavo.client.gui.PWRTerminalScreen;
import com.cytavo.client.render.PWRJeiAreas;

import mezz.jei.api.registration.IGuiHandlerRegistration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NTMJeiPlugin.class)
public abstract class MixinNTMJeiPlugin {

	@Inject(method = "registerGuiHandlers",at = @At("TAIL"))
	private void cytavo$terminalAreas(IGuiHandlerRegistration r,CallbackInfo ci) {
		// Keyed by the screen class, so JEI consults this handler for PWRTerminalScreen.
		r.addGuiContainerHandler(PWRTerminalScreen.class,new PWRJeiAreas());
	}
}
