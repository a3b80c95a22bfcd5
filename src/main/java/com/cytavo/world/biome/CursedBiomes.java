/*
 * Declares registry keys for four cytavo biomes, plus a Natural enum that attaches height, climate
 * and three colour values to three of them. DIGAMMA_CRATER has no enum entry. The keys are plain
 * constants that other code looks up in the biome registry.
 */
package com.cytavo.world.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public final class CursedBiomes {
	/**
	 * Each entry reads a key constant from the enclosing class. This works because the outer
	 * static initializer never touches Natural, so the keys already exist when the enum is built.
	 */
	public enum Natural {
		BARRENS(CursedBiomes.BARRENS, 0.126f, 0.004f, 1.5f, 0.7f, 0xC05A39, 0x3B3C34, 0x56362A),
		DESOLATION(CursedBiomes.DESOLATION, 0.126f, 0.8004f, 1.5f, 0.7f, 0x5C5B66, 0x3B3C34, 0x56362A),
		RUINS(CursedBiomes.RUINS, 0.1f, 0f, 1.52f, 0.85f, 0x242318, 0xA0909, 0xA0909);

		public final ResourceKey<Biome> key;
		public final float baseHeight;
		public final float variation;
		public final float temperature;
		public final float rainfall;
		public final int sky;
		public final int grass;
		public final int foliage;

		Natural(ResourceKey<Biome> key, float baseHeight, float variation, float temperature, float rainfall, int sky, int grass, int foliage) {
			this.key = key;
			this.baseHeight = baseHeight;
			this.variation = variation;
			this.temperature = temperature;
			this.rainfall = rainfall;
			this.sky = sky;
			this.grass = grass;
			this.foliage = foliage;
		}
	}

	public static final ResourceKey<Biome> DIGAMMA_CRATER = ResourceKey.create(
			Registries.BIOME,
			Identifier.parse("cytavo:digamma_crater"));

	public static final ResourceKey<Biome> BARRENS = ResourceKey.create(
			Registries.BIOME,
			Identifier.parse("cytavo:barrens"));

	/**
	 * The registry path of the DESOLATION constant is outer_barrens, so biome data for it must use
	 * that path.
	 */
	public static final ResourceKey<Biome> DESOLATION = ResourceKey.create(
			Registries.BIOME,
			Identifier.parse("cytavo:outer_barrens"));

	public static final ResourceKey<Biome> RUINS = ResourceKey.create(
			Registries.BIOME,
			Identifier.parse("cytavo:iturnedmcto7dtd"));

	private CursedBiomes() {}
}
