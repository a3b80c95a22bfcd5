/*
 * Splits every invokeEntrypoints call made in NuclearTechFabric.onInitialize into two passes over
 * the same key and type. The first pass hands the invoker every entry-point except CursedFabric
 * instances, and the second hands it only those, so CursedFabric runs after the others.
 */
package com.cytavo.fabric.mixin;

import com.hbm.fabric.NuclearTechFabric;
import com.cytavo.fabric.CursedFabric;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Defers CursedFabric's own entry-points so they run after all other entry-points.
 */
@Mixin(NuclearTechFabric.class)
public abstract class MixinNuclearTechFabric {
	@WrapOperation(method = "onInitialize", at = @At(value = "INVOKE", target = "Lnet/fabricmc/loader/api/FabricLoader;invokeEntrypoints(Ljava/lang/String;Ljava/lang/Class;Ljava/util/function/Consumer;)V"))
	private void cytavo$registerLast(FabricLoader loader, String key, Class<Object> type, Consumer<Object> invoker, Operation<Void> original) {
		// First pass: each addon that is not a CursedFabric goes to the original invoker, in the
		// loader's order.
		original.call(loader, key, type, (Consumer<Object>)addon -> {
			if (!(addon instanceof CursedFabric))
				invoker.accept(addon);
		});
		// Second pass over the same key: only CursedFabric addons reach the invoker. Each addon is
		// therefore accepted in exactly one of the two passes.
		original.call(loader, key, type, (Consumer<Object>)addon -> {
			if (addon instanceof CursedFabric)
				invoker.accept(addon);
		});
	}
}
