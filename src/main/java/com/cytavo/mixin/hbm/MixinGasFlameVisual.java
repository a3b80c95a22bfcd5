/*
 * Swaps the model that the gas flame visual's constructor reads from ParticleModels.UNLIT for
 * ParticleModels.ADDITIVE. The flame is then drawn with the additive particle model in place of
 * the unlit one, and nothing else in GasFlameVisual changes.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.particle.GasFlameVisual;
import com.hbm.client.particle.ParticleModels;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.engine_room.flywheel.api.model.Model;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GasFlameVisual.class, remap = false)
public abstract class MixinGasFlameVisual {
	// ADDITIVE flame rendering
	@ModifyExpressionValue(
			method = "<init>",
			at = @At(
					value = "FIELD",
					target = "Lcom/hbm/client/particle/ParticleModels;UNLIT:Ldev/engine_room/flywheel/api/model/Model;"
			)
	)
	private Model cytavo$additive(Model original) {
		// The original value is discarded, so the swap does not depend on what UNLIT holds.
		return ParticleModels.ADDITIVE;
	}
}
