/*
 * Overrides the terrain fog flag computation while a fog medium selection is active: the flags
 * become EXP when no shader pack is in use and the selected density is at least zero, otherwise 0,
 * ignoring the passed density and darkness arguments.
 */
package com.cytavo.mixin.compat.fog.space;

import com.hbm.api.client.ShaderPacks;
import com.cytavo.client.render.FogOverrides;
import com.cytavo.client.render.SpaceFogMedium;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.hbmspace.client.fog.TerrainExpFog", remap = false)
public abstract class MixinTerrainExpFog {
	/**
	 * Shadowed so the override returns the same EXP value as the target class.
	 */
	@Shadow @Final private static int EXP;
	@Inject(method = "flags", at = @At("HEAD"), cancellable = true)
	private static void cytavo$medium(float density, boolean darknessSelected, CallbackInfoReturnable<Integer> cir) {
		FogOverrides.Selection selected = SpaceFogMedium.selected;
		if (selected != null)
			cir.setReturnValue(!ShaderPacks.inUse() && selected.density()>=0 ? EXP : 0);
	}
}
