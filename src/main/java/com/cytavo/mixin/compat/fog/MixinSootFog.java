/*
 * Rewrites the first boolean argument of SootFog.apply on entry: it stays true only if it was true
 * and bit 1 of the FogData's flags is clear, so flag 1 always forces it to false.
 */
package com.cytavo.mixin.compat.fog;

import com.hbm.client.SootFog;
import com.cytavo.client.render.TerrainFogPayload;

import net.minecraft.client.renderer.fog.FogData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Turns off the soot fog's first flag while exponential fog is active.
 */
@Mixin(SootFog.class)
public abstract class MixinSootFog {
	@ModifyVariable(method = "apply", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private static boolean cytavo$celestialRange(boolean sootFog, FogData fogData) {
		return sootFog && (((TerrainFogPayload)fogData).cytavo$flags() & 1) == 0;
	}
}
