/*
 * Declares plain cell buckets, each a CellBuckets.Plain built from two float values and a map
 * color, and registers cell blocks for them under Cursed.REG. register() adds one axe-mineable
 * bucket under a fixed name, then twelve listed buckets each under its own name(), then one shared
 * plain cell at index 0, then four geometry cells that each pair a partition with a plain bucket
 * and a count. None of the three public constants is passed to register().
 */
package com.cytavo.blocks;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.multiblock.CellBuckets;
import com.hbm.blocks.multiblock.GeometryCellPartition;
import com.cytavo.Cursed;

import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.MapColor;

public final class CursedCellBuckets {

	public static final CellBuckets.Plain SOL_BLASTER = CellBuckets.Plain.of(15F, 96F, MapColor.STONE);

	private CursedCellBuckets() {}

	/**
	 * Both door buckets share the first value 150; their second values work out to 81 × 100 = 8100
	 * and 81 × 1000 = 81000.
	 */
	public static final CellBuckets.Plain REACTOR_DOOR =
		CellBuckets.Plain.of(150F, 81F * 100F, MapColor.TERRACOTTA_LIGHT_GRAY);
	public static final CellBuckets.Plain CRIMSON_DOOR =
		CellBuckets.Plain.of(150F, 81F * 1000F, MapColor.TERRACOTTA_CYAN);

	public static void register() {
		// Unlike the listed buckets, this one is built with anyTool, carries the axe-mineable tag,
		// and is registered under an explicit name rather than its name().
		ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_broof",
			CellBuckets.Plain.anyTool(0.1F, 0.1F, MapColor.TERRACOTTA_CYAN, BlockTags.MINEABLE_WITH_AXE));
		for (final CellBuckets.Plain key : List.of(
			CellBuckets.Plain.of(25.0F, 36.0F, MapColor.STONE),
			CellBuckets.Plain.of(25.0F, 36.0F, MapColor.TERRACOTTA_CYAN),
			CellBuckets.Plain.of(5.0F, 30.0F, MapColor.STONE),
			CellBuckets.Plain.of(5.0F, 30.0F, MapColor.TERRACOTTA_CYAN),
			CellBuckets.Plain.of(5.0F, 30.0F, MapColor.DEEPSLATE),
			CellBuckets.Plain.of(5.0F, 60.0F, MapColor.COLOR_GRAY),
			CellBuckets.Plain.of(5.0F, 60.0F, MapColor.TERRACOTTA_ORANGE),
			CellBuckets.Plain.of(15.0F, 15.0F, MapColor.COLOR_CYAN),
			CellBuckets.Plain.of(15.0F, 15.0F, MapColor.COLOR_LIGHT_GRAY),
			CellBuckets.Plain.of(15.0F, 15.0F, MapColor.METAL),
			CellBuckets.Plain.of(15.0F, 15.0F, MapColor.TERRACOTTA_CYAN),
			CellBuckets.Plain.of(15.0F, 60.0F, MapColor.COLOR_LIGHT_GRAY))
		) {
			// Each entry is registered under the name its own name() reports, so adding a bucket
			// to the list needs no separate name string.
			ModBlocks.addonPlainCell(Cursed.REG, key.name(), key);
		}
		ModBlocks.sharedPlainCell(Cursed.REG, 0, CellBuckets.Plain.of(5.0F, 60.0F, MapColor.DIRT));

		// Geometry buckets: explicit (partition, plain) pairs.
		ModBlocks.addonGeometryCell(Cursed.REG, CellBuckets.addAddonGeometry(
			GeometryCellPartition.STATIC, CellBuckets.Plain.of(5.0F, 30.0F, MapColor.COLOR_GRAY), 2));
		ModBlocks.addonGeometryCell(Cursed.REG, CellBuckets.addAddonGeometry(
			GeometryCellPartition.STATIC, CellBuckets.Plain.of(15.0F, 15.0F, MapColor.COLOR_CYAN), 2));
		ModBlocks.addonGeometryCell(Cursed.REG, CellBuckets.addAddonGeometry(
			GeometryCellPartition.DOOR, CellBuckets.Plain.of(15.0F, 15.0F, MapColor.COLOR_LIGHT_GRAY), 8));
		ModBlocks.addonGeometryCell(Cursed.REG, CellBuckets.addAddonGeometry(
			GeometryCellPartition.DOOR, CellBuckets.Plain.of(15.0F, 15.0F, MapColor.METAL), 8));
	}
}
