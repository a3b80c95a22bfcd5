/*
 * Gives vanilla FogData an exponential fog density and a flags word; MixinFogRenderer sets them
 * when the FogData is created in setupFog and reads them when the fog buffer is written.
 */
package com.cytavo.mixin.compat.fog;

import com.cytavo.client.render.TerrainFogPayload;

import net.minecraft.client.renderer.fog.FogData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Carries the exponential fog density and flags selected for this fog data.
 */
@Mixin(FogData.class)
public abstract class MixinFogData implements TerrainFogPayload {
	@Unique private float cytavo$density;
	@Unique private int cytavo$flags;

	@Override
	public float cytavo$density() { return cytavo$density; }

	@Override
	public int cytavo$flags() { return cytavo$flags; }

	@Override
	public void cytavo$payload(float density, int flags) {
		cytavo$density = density;
		cytavo$flags = flags;
	}
}
