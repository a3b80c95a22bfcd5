/*
 * Feeds the exponential fog payload into the final pass of Voxy's render pipeline. In finish,
 * every glUniform4f call is redirected, but only the one for location 4 is changed: its w takes
 * the density when flag 1 is set. In the same method, the stored fogCoversAllRendering local is
 * also rewritten from the viewport's fog flags.
 */
package com.cytavo.mixin.compat.fog;

import com.cytavo.client.render.TerrainFogPayload;

import me.cortex.voxy.client.core.NormalRenderPipeline;
import me.cortex.voxy.client.core.rendering.Viewport;

import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Passes the exponential fog density to Voxy's fog compositor through the w component of the
 * uniform at location 4; flag 4 negates it.
 */
@Pseudo
@Mixin(value = NormalRenderPipeline.class, remap = false)
public abstract class MixinNormalRenderPipeline {
	@Redirect(method = "finish", at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/GL30C;glUniform4f(IFFFF)V"))
	private void cytavo$density(int location, float x, float y, float z, float w, @Coerce Object viewport, int depth, int action, int width, int height) {
		if (location == 4) {
			// w has to arrive as zero because the density replaces it; any non-zero value throws
			// rather than being overwritten.
			if (w != 0f) throw new IllegalStateException("Voxy's fog compositor already uses endParams.w");
			TerrainFogPayload payload = (TerrainFogPayload)(Object)((Viewport)viewport).fogParameters;
			int flags = payload.cytavo$flags();
			// For example, flags 1 with density 0.03 send w = 0.03 and flags 5 send -0.03, while
			// flags 0 or 4 leave w at 0.
			if ((flags & 1) != 0) {
				w = payload.cytavo$density();
				if ((flags & 4) != 0)
					w = -w;
			}
		}
		GL30C.glUniform4f(location, x, y, z, w);
	}

	/**
	 * Active exponential fog without flag 4 never counts as covering all rendering.
	 */
	@ModifyVariable(method = "finish", at = @At("STORE"), name = "fogCoversAllRendering")
	private boolean cytavo$keepAtmosphericLods(boolean covered, @Coerce Object viewport, int depth, int action, int width, int height) {
		int flags = ((TerrainFogPayload)(Object)((Viewport)viewport).fogParameters).cytavo$flags();
		// For example, true with flags 1 becomes false, true with flags 0 or 5 stays true, and
		// false always stays false.
		return covered && ((flags & 1) == 0 || (flags & 4) != 0);
	}
}
