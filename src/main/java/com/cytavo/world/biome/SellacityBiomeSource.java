/*
 * Wraps another biome source and overrides it column by column, using a SellacityMask held by the
 * climate sampler. Mask value 0 keeps the wrapped biome, and 1, 2 and 3 force barrens, ruins or
 * desolation. Only the wrapped source is serialized. The three replacement biomes are looked up
 * from the registry when decoding.
 */
package com.cytavo.world.biome;

import com.cytavo.world.gen.sellacity.SellacityMask;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class SellacityBiomeSource extends BiomeSource {
	/**
	 * retrieveElement resolves the three keys through RegistryOps, so this codec can only decode
	 * with registry-aware ops.
	 */
	public static final MapCodec<SellacityBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			BiomeSource.CODEC.fieldOf("source").forGetter(source -> source.delegate),
			RegistryOps.retrieveElement(CursedBiomes.BARRENS),
			RegistryOps.retrieveElement(CursedBiomes.RUINS),
			RegistryOps.retrieveElement(CursedBiomes.DESOLATION))
			.apply(instance, SellacityBiomeSource::new));

	private final BiomeSource delegate;
	private final Holder<Biome> barrens;
	private final Holder<Biome> ruins;
	private final Holder<Biome> desolation;

	public SellacityBiomeSource(BiomeSource delegate, Holder<Biome> barrens, Holder<Biome> ruins, Holder<Biome> desolation) {
		this.delegate = unwrap(delegate);
		this.barrens = barrens;
		this.ruins = ruins;
		this.desolation = desolation;
	}

	/** Strips nested Sellacity wrappers so only a single mask is applied. */
	public static BiomeSource unwrap(BiomeSource source) {
		BiomeSource current = source;
		while (current instanceof SellacityBiomeSource wrapped)
			current = wrapped.delegate;
		return current;
	}

	@Override
	protected MapCodec<SellacityBiomeSource> codec() {
		return CODEC;
	}

	@Override
	protected Stream<Holder<Biome>> collectPossibleBiomes() {
		// The three replacement biomes are appended so they count as possible even when the
		// wrapped source never produces them.
		return Stream.concat(delegate.possibleBiomes().stream(), Stream.of(barrens, ruins, desolation));
	}

	private Holder<Biome> biome(int kind) {
		return switch (kind) {
			case 1 -> barrens;
			case 2 -> ruins;
			case 3 -> desolation;
			// Callers handle kind 0 themselves, so any value outside 1 to 3 is an error.
			default -> throw new IllegalArgumentException("Unknown Sellacity biome kind " + kind);
		};
	}

	@Override
	public BiomeResolver createResolver(Climate.Sampler sampler) {
		BiomeResolver original = delegate.createResolver(sampler);
		SellacityMask mask = sampler.cytavo$sellacityMask();
		return (x, y, z) -> {
			// Only x and z are read, so a masked column is overridden at every height.
			int kind = mask.at(x, z);
			return kind == 0 ? original.getNoiseBiome(x, y, z) : biome(kind);
		};
	}

	@Override
	public BiomeResolver createResolverForChunk(Climate.Sampler sampler, int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ) {
		BiomeResolver original = delegate.createResolverForChunk(sampler, minX, minY, minZ, sizeX, sizeY, sizeZ);
		// The whole area is sampled once per chunk, laid out row by row along x, instead of once
		// per lookup.
		byte[] mask = sampler.cytavo$sellacityMask().area(minX, minZ, sizeX, sizeZ);
		return (x, y, z) -> {
			// Example: with minX 16, minZ 32 and sizeX 4, the point x 18, z 35 reads index 2 + 3 *
			// 4 = 14. Points outside the requested area would index out of range.
			int kind = mask[(x - minX) + (z - minZ) * sizeX];
			return kind == 0 ? original.getNoiseBiome(x, y, z) : biome(kind);
		};
	}
}
