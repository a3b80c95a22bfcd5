/*
 * Runs once per decorated chunk and first samples which of the 3 x 3 surrounding chunks are ruins.
 * It then walks the fixed 7-block road grid over the chunk, asking the level's SellacityRoadMap
 * for each cell's template kind and quarter turns. Each admitted cell is placed from its structure
 * template, clipped to the current chunk, with SellacityRoadHeight as processor. register() must
 * run before the feature type and its overworld injection exist.
 */
package com.cytavo.world.feature;

import com.hbm.platform.BiomeInjection;
import com.hbm.registration.Registrar;
import com.hbm.world.BiomeTarget;
import com.cytavo.world.biome.CursedBiomes;
import com.cytavo.world.gen.sellacity.SellacityRoadHeight;
import com.cytavo.world.gen.sellacity.SellacityRoadMap;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Places 7 x 7 Sellacity road templates, rotated per cell, in chunks bordering ruins. */
public final class SellacityRoadFeature implements Feature {
	public static final SellacityRoadFeature INSTANCE = new SellacityRoadFeature();
	public static final MapCodec<SellacityRoadFeature> CODEC = MapCodec.unit(INSTANCE);
	public static final Identifier ID = Identifier.parse("cytavo:sellacity_roads");
	public static final ResourceKey<PlacedFeature> PLACED = ResourceKey.create(Registries.PLACED_FEATURE, ID);
	/**
	 * Indexed by cell.kind(): 0 cross, 1 T junction, 2 curve, 3 straight.
	 */
	private static final Identifier[] TEMPLATES = {
			Identifier.parse("cytavo:roads/road_cross"), Identifier.parse("cytavo:roads/road_t"),
			Identifier.parse("cytavo:roads/road_curve"), Identifier.parse("cytavo:roads/road_straight")};

	private SellacityRoadFeature() {
	}

	public static void register() {
		Registrar.registerFeature(ID.toString(), CODEC);
		// Injected into every overworld biome. The ruins check in roads() is what limits where
		// roads actually appear.
		BiomeInjection.addFeaturesToBiome(BiomeTarget.tags(BiomeTags.IS_OVERWORLD),
				GenerationStep.Decoration.TOP_LAYER_MODIFICATION, PLACED);
	}

	@Override
	public MapCodec<SellacityRoadFeature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		return roads(level, random, origin);
	}

	private static boolean roads(WorldGenLevel level, RandomSource random, BlockPos origin) {
		// Masking with ~15 rounds down to the chunk corner for negative coordinates too: x -5
		// gives minX -16 and chunkX -1.
		int minX = origin.getX() & ~15, minZ = origin.getZ() & ~15, chunkX = minX >> 4, chunkZ = minZ >> 4;
		int parents = 0;
		// Bit dx + 1 + (dz + 1) * 3 is set when that neighbour's centre, sampled at y 56, is
		// ruins. The current chunk is bit 4 and the western neighbour is bit 3.
		for (int dz = -1; dz <= 1; dz++)
			for (int dx = -1; dx <= 1; dx++)
				if (level.getBiome(new BlockPos(minX + dx * 16 + 8, 56, minZ + dz * 16 + 8)).is(CursedBiomes.RUINS))
					parents |= 1 << (dx + 1 + (dz + 1) * 3);
		if (parents == 0) return false;
		ServerLevel server = level.getLevel();
		SellacityRoadMap map = server.cytavo$sellacityRoads();
		// Clipping to this chunk keeps every write inside it at full height.
		BoundingBox clip = new BoundingBox(minX, level.getMinY(), minZ, minX + 15, level.getMaxY(), minZ + 15);
		boolean placed = false;
		// Starting at floorDiv * 7 picks the grid line at or before the chunk edge, so a cell
		// begun in the previous chunk is still included. For example, minZ 16 gives z 14, 21 and
		// 28.
		for (int z = Math.floorDiv(minZ, 7) * 7;
			 z <= minZ + 15; z += 7)
			for (int x = Math.floorDiv(minX, 7) * 7;
				 x <= minX + 15; x += 7) {
				SellacityRoadMap.Cell cell = map.cell(Math.floorDiv(x, 7),
						Math.floorDiv(z, 7));
				if (cell == null) continue;
				boolean admitted = false;
				// A 7-wide cell spans at most two chunks per axis, all within the sampled 3 x 3,
				// and is admitted if any spanned chunk is ruins. Both chunks sharing a cell test
				// the same set, so they agree and each places its own clipped half.
				for (int pz = Math.floorDiv(z, 16), zMax = Math.floorDiv(z + 6, 16);
					 pz <= zMax && !admitted; pz++)
					for (int px = Math.floorDiv(x, 16), xMax = Math.floorDiv(x + 6, 16);
						 px <= xMax && !admitted; px++)
						admitted = (parents & 1 << (px - chunkX + 1 + (pz - chunkZ + 1) * 3)) != 0;
				if (!admitted) continue;
				Identifier id = TEMPLATES[cell.kind()];
				StructureTemplate template = server.getStructureTemplateManager().get(id)
						.orElseThrow(() -> new IllegalStateException("Missing Sellacity road template " + id));
				// Templates must be exactly 7 x 1 x 7 to fill one grid cell. Any other size stops
				// generation.
				if (template.getSize().getX() != 7 || template.getSize().getY() != 1
						|| template.getSize().getZ() != 7)
					throw new IllegalStateException("Invalid Sellacity road extent " + id);
				// turns counts clockwise quarter turns, so 3 is the same as counterclockwise 90.
				Rotation rotation = switch (cell.turns()) {
					case 0 -> Rotation.NONE;
					case 1 -> Rotation.CLOCKWISE_90;
					case 2 -> Rotation.CLOCKWISE_180;
					case 3 -> Rotation.COUNTERCLOCKWISE_90;
					default -> throw new IllegalArgumentException("Unknown road rotation");
				};
				// Pivot 3, 0, 3 is the footprint centre, so every rotation keeps the template on
				// the same 7 x 7 cell.
				StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation)
						.setRotationPivot(new BlockPos(3, 0, 3)).setBoundingBox(clip)
						.setIgnoreEntities(true).setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING)
						.addProcessor(SellacityRoadHeight.INSTANCE);
				BlockPos at = new BlockPos(x, level.getMinY(), z);
				// A refused placement throws instead of being skipped.
				if (!template.placeInWorld(level, at, at, settings, random, 18))
					throw new IllegalStateException("Sellacity road placement refused " + id + " at " + at);
				placed = true;
			}
		// True only when at least one cell was placed in this chunk.
		return placed;
	}
}
