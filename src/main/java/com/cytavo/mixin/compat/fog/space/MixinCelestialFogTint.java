/*
 * Replaces the space mod's celestial fog density whenever a fog medium selection is active,
 * returning that selection's density floored at zero; with no selection the original density code
 * runs unchanged.
 */
package com.cytavo.mixin.compat.fog.space;

import com.cytavo.client.render.FogOverrides;
import com.cytavo.client.render.SpaceFogMedium;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.hbmspace.client.sky.CelestialFogTint", remap = false)
public abstract class MixinCelestialFogTint {
	@Inject(method = "density", at = @At("HEAD"), cancellable = true)
	private static void cytavo$medium(ClientLevel world, Camera camera, CallbackInfoReturnable<Float> cir) {
		FogOverrides.Selection selected = SpaceFogMedium.selected;
		// A negative selected density, for example -1, comes out as 0 here.
		if (selected != null)
			cir.setReturnValue(Math.max(selected.density(), 0f));
	}
}
