/*
 * Adds the terrain fog density and flags to Sodium's GlobalUniforms. equals and hashCode fold in
 * the payload, so instances that differ only in it compare unequal. write appends the two values
 * to the target buffer just before the builder's buffer is taken.
 */
package com.cytavo.mixin.compat.fog;

import com.cytavo.client.render.TerrainFogPayload;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the terrain fog density and flags to Sodium's global chunk uniforms.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager$GlobalUniforms", remap = false)
public abstract class MixinGlobalUniforms implements TerrainFogPayload {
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

	/**
	 * Uniforms that differ only in the fog payload are not equal.
	 */
	@Inject(method = "equals", at = @At("RETURN"), cancellable = true)
	private void cytavo$includeFrame(Object other, CallbackInfoReturnable<Boolean> callback) {
		// Only a true result is refined; false stays false. floatToIntBits compares bit patterns,
		// so NaN matches NaN while 0.0 and -0.0 differ.
		if (callback.getReturnValueZ()) {
			TerrainFogPayload payload = (TerrainFogPayload)other;
			callback.setReturnValue(Float.floatToIntBits(cytavo$density) == Float.floatToIntBits(payload.cytavo$density())
					&& cytavo$flags == payload.cytavo$flags());
		}
	}

	@Inject(method = "hashCode", at = @At("RETURN"), cancellable = true)
	private void cytavo$includeFrameHash(CallbackInfoReturnable<Integer> callback) {
		// Combines as 31 * (31 * h + bits(density)) + flags; for example, h = 1, density 0 and
		// flags 1 give 31 * 31 + 1 = 962.
		callback.setReturnValue(31 * (31 * callback.getReturnValueI() + Float.floatToIntBits(cytavo$density)) + cytavo$flags);
	}

	/**
	 * Appends the density and flags at the builder's current position before the buffer is taken.
	 */
	@Inject(method = "write", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/buffers/Std140Builder;get()Ljava/nio/ByteBuffer;"), remap = false)
	private void cytavo$disabledFogTail(ByteBuffer target, CallbackInfo info) {
		// Relative puts advance the position by 8 bytes, a float then an int, in native order,
		// starting wherever the native writes stopped.
		target.order(ByteOrder.nativeOrder()).putFloat(cytavo$density).putInt(cytavo$flags);
	}
}
