/*
 * Wraps a biome source codec so that decoding replaces a multi-noise source that is stable against
 * the overworld parameter list with a SellacityBiomeSource carrying three cursed biomes, while
 * encoding passes straight to the wrapped codec. Whether the swap happens is read from
 * SellacityWorldConfig.enabled() on each decode.
 */
package com.cytavo.world.gen.sellacity;

import com.cytavo.world.biome.CursedBiomes;
import com.cytavo.world.biome.SellacityBiomeSource;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;

public final class SellacityBiomeCodecs {
	private SellacityBiomeCodecs() {
	}

	public static Codec<BiomeSource> decorate(Codec<BiomeSource> original) {
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<BiomeSource, T>> decode(DynamicOps<T> ops, T input) {
				return original.decode(ops, input).flatMap(pair -> {
					BiomeSource source = pair.getFirst();
					// When the feature is off, the decoded source is passed through
					// SellacityBiomeSource::unwrap instead of being wrapped.
					if (!SellacityWorldConfig.enabled())
						return DataResult.success(pair.mapFirst(SellacityBiomeSource::unwrap));
					if (source instanceof SellacityBiomeSource)
						return DataResult.success(pair);
					if (source instanceof MultiNoiseBiomeSource nativeSource && nativeSource.stable(MultiNoiseBiomeSourceParameterLists.OVERWORLD)) {
						// Biome holders can only be looked up through registry-aware ops, so plain
						// ops produce an error result rather than a source without its cursed
						// biomes.
						if (ops instanceof RegistryOps<?> registries) {
							HolderGetter<Biome> biomes = registries.getter(Registries.BIOME).orElseThrow();
							return DataResult.success(pair.mapFirst(base -> new SellacityBiomeSource(
									base,
									biomes.getOrThrow(CursedBiomes.BARRENS),
									biomes.getOrThrow(CursedBiomes.RUINS),
									biomes.getOrThrow(CursedBiomes.DESOLATION)
							)));
						}
						return DataResult.error(() -> "Sellacity biome source requires registry lookup");
					}
					// Any other source, including a multi-noise source with a different preset, is
					// returned unchanged.
					return DataResult.success(pair);
				});
			}

			@Override
			public <T> DataResult<T> encode(BiomeSource input, DynamicOps<T> ops, T prefix) {
				return original.encode(input, ops, prefix);
			}
		};
	}
}
