/*
 * Gives two fallout rain subclasses their own conversion rules in place of the configured list,
 * and records a lasting fallout field when an ordinary rain finishes. The endothermic and digamma
 * rains read rules from EndothermicMaterials and DigammaFallout, and every other rain keeps the
 * list from FalloutConfigJSON. Only rains that are neither kind add a field, at their x, z and
 * scale.
 */
package com.cytavo.mixin.hbm;

import com.hbm.config.FalloutConfigJSON;
import com.hbm.entity.effect.FalloutRainEntity;
import com.cytavo.entity.effect.DigammaFallout;
import com.cytavo.entity.effect.DigammaFalloutRain;
import com.cytavo.entity.effect.EndothermicFalloutRain;
import com.cytavo.handler.fallout.FalloutFields;
import com.cytavo.items.special.EndothermicMaterials;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FalloutRainEntity.class,remap = false)
public abstract class MixinEntityFalloutRain {
	@WrapOperation(method = "startWorkersIfNeeded",at = @At(value = "INVOKE",target = "Lcom/hbm/config/FalloutConfigJSON;entries(Lnet/minecraft/core/RegistryAccess;)Ljava/util/List;"))
	private List<FalloutConfigJSON.FalloutEntry> cytavo$rules(RegistryAccess registries, Operation<List<FalloutConfigJSON.FalloutEntry>> original, @Local(argsOnly = true) ServerLevel level) {
		// Endothermic is tested first, so a rain that matched both checks would get the
		// endothermic rules.
		if((Object)this instanceof EndothermicFalloutRain)
			return EndothermicMaterials.rules(level);
		if((Object)this instanceof DigammaFalloutRain)
			return DigammaFallout.rules(level);
		return original.call(registries);
	}

	/**
	 * The hook runs just before discard, while the entity still has its level and position, and
	 * require = 1 makes applying the mixin fail if that discard call is not found.
	 */
	@Inject(method = "finishOnMain",at = @At(value = "INVOKE",target = "Lcom/hbm/entity/effect/FalloutRainEntity;discard()V",shift = At.Shift.BEFORE),require = 1)
	private void cytavo$persistentField(CallbackInfo callback) {
		FalloutRainEntity fallout = (FalloutRainEntity) (Object) this;
		if (fallout instanceof DigammaFalloutRain || fallout instanceof EndothermicFalloutRain) return;
		// The cast assumes finishOnMain runs on a server level.
		FalloutFields.add((ServerLevel)fallout.level(),fallout.getX(),fallout.getZ(),fallout.getScale());
	}
}
