package com.cytavo.mixin.compat.fog;

import com.cytavo.client.render.SodiumFogBridge;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager;
import net.caffeinemc.mods.sodium.client.util.FogParameters;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Hands each new set of Sodium global uniforms to the fog bridge.
 */
@Pseudo
@Mixin(value = UniformBufferManager.class, remap = false)
public abstract class MixinUniformBufferManager {
	/**
	 * Lets the bridge project the fog parameters of this update onto the new global uniforms.
	 */
	@ModifyExpressionValue(
			method = "update",
			at = @At(value = "NEW", target = "net/caffeinemc/mods/sodium/client/render/chunk/UniformBufferManager$GlobalUniforms")
	)
	@Coerce
	private Object cytavo$frameSnapshot(@Coerce Object original, ChunkRenderMatrices matrices, FogParameters parameters) {
		// The returned object replaces the newly built GlobalUniforms. The types are coerced to
		// Object because that nested type is not referenced directly.
		return SodiumFogBridge.project(original, parameters);
	}
}
