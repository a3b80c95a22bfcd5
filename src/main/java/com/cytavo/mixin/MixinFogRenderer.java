/*
 * After vanilla fog setup, adjusts the returned FogData with cursed biome fog and then Tom effect
 * fog, and decides whether the fog ranges may be changed.
 */
package com.cytavo.mixin;

import com.cytavo.client.render.CursedBiomeFog;
import com.cytavo.client.render.FogOverrides;
import com.cytavo.client.render.TomClientEffects;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FogRenderer.class)
public abstract class MixinFogRenderer {

	/**
	 * order = 800 places this injector ahead of injectors that use the default order of 1000 at
	 * the same return point.
	 */
	@Inject(method = "setupFog", at = @At("RETURN"), order = 800)
	private void cytavo$digammaBiome(Camera camera, int distance, DeltaTracker delta, float darkenWorld,
	                                 ClientLevel level, CallbackInfoReturnable<FogData> result) {
		var selected = FogOverrides.select(level, camera);
		// Fog ranges are only adjusted when no selected override sets its own density and colour.
		boolean ranges = CursedBiomeFog.atmospheric(camera)
			&& (selected == null || selected.density() < 0 || !selected.replacesColor());
		// The same FogData object is passed to both calls and is never replaced, so any changes
		// land on it in place, and the Tom fog sees what the biome fog left behind.
		FogData fog = result.getReturnValue();
		CursedBiomeFog.apply(fog, CursedBiomeFog.sample(level, camera.entity().blockPosition()), ranges);
		TomClientEffects.applyFog(fog, level, ranges);
	}
}
