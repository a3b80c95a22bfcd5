/*
 * Replaces BiomeSource's static CODEC with the codec returned by SellacityBiomeCodecs.decorate,
 * once, at the end of static initialization. @Mutable allows assigning the final field. TAIL
 * ensures the vanilla codec already exists to be wrapped.
 */
package com.cytavo.mixin;

import com.cytavo.world.gen.sellacity.SellacityBiomeCodecs;
import com.mojang.serialization.Codec;

import net.minecraft.world.level.biome.BiomeSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BiomeSource.class)
public abstract class MixinBiomeSource {
	@Shadow @Final @Mutable
	public static Codec<BiomeSource> CODEC;

	@Inject(method = "<clinit>", at = @At("TAIL"))
	private static void cytavo$sellacityCodec(CallbackInfo ci) {
		CODEC = SellacityBiomeCodecs.decorate(CODEC);
	}
}
