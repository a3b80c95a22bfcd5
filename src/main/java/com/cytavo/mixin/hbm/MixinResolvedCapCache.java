/*
 * Filters what the capability cache hands out by rewriting the result of the Class.cast call
 * inside serve before serve goes on to use it.
 */
package com.cytavo.mixin.hbm;

import com.hbm.capability.ResolvedCapCache;
import com.cytavo.capability.OwnedFluidPort;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hides owned fluid ports whose storage is not readable from the served capability.
 */
@Mixin(value = ResolvedCapCache.class, remap = false)
public abstract class MixinResolvedCapCache {
	@ModifyExpressionValue(method = "serve", at = @At(value = "INVOKE", target = "Ljava/lang/Class;cast(Ljava/lang/Object;)Ljava/lang/Object;"))
	private Object cytavo$ownedReadable(Object value) {
		// A value that is not an OwnedFluidPort, null included, passes through unchanged; a port
		// is replaced by null only when storageReadable returns false.
		return value instanceof OwnedFluidPort port && !port.storageReadable() ? null : value;
	}
}
