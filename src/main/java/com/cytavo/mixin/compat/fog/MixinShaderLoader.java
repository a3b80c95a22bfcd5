/*
 * Rewrites the source of one Voxy shader, the depth cutout blit fragment shader, by passing the
 * parsed string through VoxyFogShaderPatch.patch; any other id is returned unchanged.
 */
package com.cytavo.mixin.compat.fog;

import com.cytavo.client.render.VoxyFogShaderPatch;

import me.cortex.voxy.client.core.gl.shader.ShaderLoader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Patches exponential fog into Voxy's depth cutout blit shader after it is parsed.
 */
@Pseudo
@Mixin(value = ShaderLoader.class, remap = false)
public abstract class MixinShaderLoader {
	@Inject(method = "parse", at = @At("RETURN"), cancellable = true)
	private static void cytavo$expFog(String id, CallbackInfoReturnable<String> callback) {
		// The id must match exactly, so the patch applies to this one shader only, and to every
		// load of it.
		if (id.equals("voxy:post/blit_texture_depth_cutout.frag"))
			callback.setReturnValue(VoxyFogShaderPatch.patch(callback.getReturnValue()));
	}
}
