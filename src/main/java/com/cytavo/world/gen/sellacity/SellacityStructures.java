package com.cytavo.world.gen.sellacity;

import com.cytavo.world.biome.CursedBiomes;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.jspecify.annotations.Nullable;

/**
 * Lists of HBM features and structures, and checks for whether they fall in the
 * Barrens or Ruins biomes.
 */
public final class SellacityStructures {
	/**
	 * Paths in the hbm namespace; the namespace is checked separately.
	 */
	private static final Set<String> FEATURES = Set.of("oil_bubble", "meteorite", "geyser", "glyphid_hive", "dud",
			"locked_safe", "lantern_behemoth", "bosnia_mine", "library_dungeon", "barrel", "arctic_vault", "capsule",
			"keyhole", "geysir_nether");
	private static final Set<String> STRUCTURES = Set.of("antenna", "desert_atom", "spaceship");

	private SellacityStructures() { }

	/** Whether the biome is Barrens or Ruins. */
	public static boolean blockedBiome(Holder<Biome> biome) {
		return biome.is(CursedBiomes.BARRENS) || biome.is(CursedBiomes.RUINS);
	}

	public static boolean feature(@Nullable Identifier id) {
		// A null id, such as one for an unregistered entry, is never listed.
		return id != null && id.getNamespace().equals("hbm") && FEATURES.contains(id.getPath());
	}

	public static boolean structure(@Nullable Identifier id) {
		return id != null && id.getNamespace().equals("hbm") && STRUCTURES.contains(id.getPath());
	}

	/**
	 * Whether a placed feature is a listed one and the biome at the centre of its
	 * origin's chunk is blocked.
	 */
	public static boolean feature(WorldGenLevel level, PlacedFeature feature, BlockPos origin) {
		// getKey gives null for a feature not in the registry, and the check below then returns
		// false.
		Identifier id = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE).getKey(feature);
		if (!feature(id))
			return false;
		// floorDiv keeps negative coordinates in their own chunk; the biome is sampled at its
		// centre at y 65.
		BlockPos pos = new BlockPos(Math.floorDiv(origin.getX(), 16) * 16 + 8, 65,
				Math.floorDiv(origin.getZ(), 16) * 16 + 8);
		return blockedBiome(level.getBiome(pos));
	}
}
