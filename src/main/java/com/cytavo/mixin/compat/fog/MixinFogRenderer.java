/*
 * Extends vanilla fog setup in stages that share per-instance state. When setupFog creates its
 * FogData, a FogOverrides selection is made and the data is tagged with an exponential density
 * payload. The selection also sets the colour: a base-colour override replaces the vector
 * components read in computeFogColor, and any other override recolours after the environment's
 * setupFog. At the end of setupFog the result goes to the Sodium bridge when Sodium is loaded.
 * When the fog buffer is written, the payload is latched in updateBuffer(FogData) and then
 * appended as 8 extra bytes after the 40-byte native block.
 */
package com.cytavo.mixin.compat.fog;

import com.hbm.api.client.ShaderPacks;
import com.hbm.platform.Platform;
import com.cytavo.client.render.FogOverrides;
import com.cytavo.client.render.SodiumFogBridge;
import com.cytavo.client.render.TerrainExpFog;
import com.cytavo.client.render.TerrainFogPayload;
import com.cytavo.client.render.TerrainFogWriter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.fog.environment.FogEnvironment;

import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies fog overrides and appends the terrain fog density and flags to Minecraft's fog UBO.
 */
@Mixin(value = FogRenderer.class, priority = 900)
public abstract class MixinFogRenderer implements TerrainFogWriter {
	/**
	 * Made mutable so cytavo$appendFogSize can overwrite the final value once the class
	 * initializer has set it.
	 */
	@Shadow @Mutable @Final public static int FOG_UBO_SIZE;
	@Shadow private static boolean fogEnabled;
	/**
	 * Latched by cytavo$captureWriter, exposed through TerrainFogWriter, and written into the
	 * buffer by cytavo$fogTail.
	 */
	@Unique private float cytavo$writtenDensity;
	@Unique private int cytavo$writtenFlags;

	@Shadow
	public abstract GpuBufferSlice getBuffer(FogRenderer.FogMode mode);

	@Override
	public boolean cytavo$fogEnabled() { return fogEnabled; }

	@Override
	public GpuBufferSlice cytavo$worldFog() {
		return this.getBuffer(FogRenderer.FogMode.WORLD);
	}

	@Override
	public float cytavo$writtenDensity() { return cytavo$writtenDensity; }

	@Override
	public int cytavo$writtenFlags() { return cytavo$writtenFlags; }

	/**
	 * Set on each setupFog by cytavo$medium and read by the colour hooks; it keeps the last
	 * selection until the next setupFog. Null means no override, and then every hook passes its
	 * values through unchanged.
	 */
	@Unique private FogOverrides.@Nullable Selection cytavo$override;

	/**
	 * Selects the fog override for this frame and stores its density as the exponential fog payload
	 * when the density is non-negative and no shader pack is in use.
	 */
	@ModifyExpressionValue(method = "setupFog", at = @At(value = "NEW", target = "net/minecraft/client/renderer/fog/FogData"))
	private FogData cytavo$medium(FogData original, Camera camera, int chunks, DeltaTracker delta, float darkenWorld, ClientLevel level) {
		cytavo$override = FogOverrides.select(level, camera);
		// An override with a negative density is not exponential. For example, density 0.02 stores
		// (0.02, flag 1), while density -1, no override, or an active shader pack stores (0, 0).
		boolean exponential = cytavo$override != null && cytavo$override.density() >= 0f;
		if (exponential && !ShaderPacks.inUse())
			((TerrainFogPayload)original).cytavo$payload(cytavo$override.density(), 1);
		else
			((TerrainFogPayload)original).cytavo$payload(0f, 0);
		// The same object is returned, so the payload travels with this FogData through the rest
		// of setupFog.
		return original;
	}
	/**
	 * A base-colour override replaces the components read here. Other overrides recolour after
	 * environment setup in cytavo$finalColor.
	 */
	@ModifyExpressionValue(method = "computeFogColor", at = @At(value = "INVOKE", target = "Lorg/joml/Vector3fc;x()F"))
	private float cytavo$baseRed(float original) {
		// All three channel hooks use the same test, so red, green and blue switch to the override
		// together.
		return cytavo$override != null && cytavo$override.baseColor() ? cytavo$override.red() : original;
	}

	@ModifyExpressionValue(method = "computeFogColor", at = @At(value = "INVOKE", target = "Lorg/joml/Vector3fc;y()F"))
	private float cytavo$baseGreen(float original) {
		return cytavo$override != null && cytavo$override.baseColor() ? cytavo$override.green() : original;
	}

	@ModifyExpressionValue(method = "computeFogColor", at = @At(value = "INVOKE", target = "Lorg/joml/Vector3fc;z()F"))
	private float cytavo$baseBlue(float original) {
		return cytavo$override != null && cytavo$override.baseColor() ? cytavo$override.blue() : original;
	}

	@WrapOperation(method = "setupFog", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/fog/environment/FogEnvironment;setupFog(Lnet/minecraft/client/renderer/fog/FogData;Lnet/minecraft/client/Camera;Lnet/minecraft/client/multiplayer/ClientLevel;FLnet/minecraft/client/DeltaTracker;)V"))
	private void cytavo$finalColor(FogEnvironment environment, FogData data, Camera camera, ClientLevel level, float farPlane, DeltaTracker delta, Operation<Void> original) {
		// The environment runs first, so a non-base override recolours its finished result rather
		// than being overwritten by it.
		original.call(environment, data, camera, level, farPlane, delta);
		if (cytavo$override != null && !cytavo$override.baseColor())
			cytavo$override.applyColor(data);
	}

	/** Hands the finished fog data to the Sodium bridge when Sodium is loaded. */
	@Inject(method = "setupFog", at = @At("RETURN"), order = 1100)
	private void cytavo$sodiumSnapshot(Camera camera, int chunks, DeltaTracker delta, float darkenWorld, ClientLevel level, CallbackInfoReturnable<FogData> callback) {
		// Order 1100 places this after injectors with the default order at the same return; the
		// bridge receives the FogData that setupFog returns.
		if (Platform.isModLoaded("sodium"))
			SodiumFogBridge.captureStored((FogRenderer)(Object)this, callback.getReturnValue());
	}

	/**
	 * Records the payload about to be written into the fog buffer; disabled fog writes a zero payload.
	 */
	@Inject(method = "updateBuffer(Lnet/minecraft/client/renderer/fog/FogData;)V", at = @At("HEAD"))
	private void cytavo$captureWriter(FogData data, CallbackInfo info) {
		// Copies the renderer's static fogEnabled into TerrainExpFog on every buffer update.
		TerrainExpFog.fogEnabled = fogEnabled;
		// The cast relies on MixinFogData adding TerrainFogPayload to FogData.
		TerrainFogPayload payload = (TerrainFogPayload)data;
		// Kept for cytavo$fogTail, which writes these values after the native fields.
		cytavo$writtenDensity = fogEnabled ? payload.cytavo$density() : 0f;
		cytavo$writtenFlags = fogEnabled ? payload.cytavo$flags() : 0;
	}

	/**
	 * Grows the fog UBO by the density and flags tail.
	 */
	@Inject(method = "<clinit>", at = @At("TAIL"))
	private static void cytavo$appendFogSize(CallbackInfo info) {
		// The assert runs only when assertions are enabled; it checks that the native block is 40
		// bytes, which cytavo$fogTail depends on by writing at offset + 40.
		assert FOG_UBO_SIZE == 40;
		// 40 native bytes, plus a 4-byte float density, plus a 4-byte int flags, gives 48.
		FOG_UBO_SIZE = 48;
	}

	@Inject(method = "updateBuffer(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V", at = @At("TAIL"))
	private void cytavo$fogTail(ByteBuffer target, int offset, Vector4f skyFogColor, float environmentalStart, float environmentalEnd, float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd, CallbackInfo info) {
		// Absolute puts write the density at offset + 40 and the flags at offset + 44 without
		// moving the position; order() also switches the byte order of target itself for any later
		// writes.
		target.order(ByteOrder.nativeOrder()).putFloat(offset + 40, cytavo$writtenDensity)
				.putInt(offset + 40 + Float.BYTES, cytavo$writtenFlags);
		// Moves the position to the end of the 48-byte block so a following write starts after the
		// tail rather than inside it.
		target.position(offset + 48);
	}
}
