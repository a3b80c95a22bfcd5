/*
 * After HBM registers its REI exclusion zones, a provider is added for the PWR terminal screen so
 * REI keeps clear of the screen's recipe-viewer areas.
 */
package com.cytavo.mixin.hbm;

import com.hbm.integration.rei.NTMReiClientPlugin;
import com.cytavo.client.gui.PWRTerminalScreen;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NTMReiClientPlugin.class)
public abstract class MixinNTMReiClientPlugin {

	@Inject(method = "registerExclusionZones",at = @At("TAIL"))
	private void cytavo$terminalAreas(ExclusionZones z,CallbackInfo ci) {
		// Each area the screen reports is copied into an REI Rectangle with the same x, y, width
		// and height. An empty list excludes nothing.
		z.register(PWRTerminalScreen.class,s -> s.recipeViewerAreas().stream()
				.map(r -> new Rectangle(r.getX(),r.getY(),r.getWidth(),r.getHeight())).toList());
	}
}
