/*
 * Attributes custom nuke explosions to a detonator entity. At the head of explodeCustom the impact
 * detonator is taken from PinkDoorDetonation and stored in a shared local. The other two handlers
 * read that local within the same call, so the HEAD injection must run first. MK5 entities
 * produced by moreFallout or statFacNoRad get the detonator attached. Composite conventional
 * explosions switch to the overload that takes an entity, but only when a detonator is present.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.explosion.CompositeExplosion;
import com.hbm.explosion.ExplosionNukeCustom;
import com.cytavo.blockentity.PinkDoorDetonation;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ExplosionNukeCustom.class, remap = false)
public abstract class MixinExplosionNukeCustom {
	@Inject(method = "explodeCustom", at = @At("HEAD"))
	private static void cytavo$takeDetonator(CallbackInfo ci, @Share("detonator") LocalRef<Entity> detonator) {
		// Whatever takeImpactDetonator returns, null included, becomes the value both later
		// handlers read.
		detonator.set(PinkDoorDetonation.takeImpactDetonator());
	}

	/**
	 * With require = 3, the mixin fails to apply unless three matching call sites are found across
	 * the two targets.
	 */
	@ModifyExpressionValue(
			method = "explodeCustom",
			require = 3,
			at = {
					@At(value = "INVOKE", target = "Lcom/hbm/entity/logic/NukeExplosionMK5Entity;moreFallout(I)Lcom/hbm/entity/logic/NukeExplosionMK5Entity;"),
					@At(value = "INVOKE", target = "Lcom/hbm/entity/logic/NukeExplosionMK5Entity;statFacNoRad(Lnet/minecraft/world/level/Level;IDDD)Lcom/hbm/entity/logic/NukeExplosionMK5Entity;")
			}
	)
	private static NukeExplosionMK5Entity cytavo$attributeBlast(NukeExplosionMK5Entity entity, @Share("detonator") LocalRef<Entity> detonator) {
		// setDetonator's return value replaces the expression, so the call chain continues with
		// it. It is called even when the detonator is null.
		return entity.setDetonator(detonator.get());
	}

	@WrapOperation(
			method = "explodeCustom",
			at = @At(value = "INVOKE", target = "Lcom/hbm/explosion/CompositeExplosion;detonate(Lnet/minecraft/world/level/Level;DDDFI)V")
	)
	private static void cytavo$attributeConventional(
			Level level, double x, double y, double z, float strength, int dressing,
			Operation<Void> original, @Share("detonator") LocalRef<Entity> detonator
	) {
		// With no detonator, the original call runs with identical arguments.
		if (detonator.get() == null) {
			original.call(level, x, y, z, strength, dressing);
		} else {
			CompositeExplosion.detonate(level, detonator.get(), x, y, z, strength, false, dressing);
		}
	}
}
