/*
 * Hands each newly created climate sampler the world seed of the RandomState that created it, so
 * the sampler can later build its Sellacity mask.
 */
package com.cytavo.mixin;

import com.cytavo.world.gen.sellacity.SellacityClimateSampler;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RandomState.class)
public abstract class MixinRandomState {
	@ModifyReturnValue(method="createClimateSampler",at=@At("RETURN"))
	private Climate.Sampler cytavo$worldSeed(Climate.Sampler sampler) {
		((SellacityClimateSampler)sampler).cytavo$sellacitySeed(((RandomState)(Object)this).seed());
		return sampler;
	}
}
