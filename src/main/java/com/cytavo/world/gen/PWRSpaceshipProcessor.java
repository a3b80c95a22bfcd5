/*
 * Stateless structure processor registered as cytavo:pwr_spaceship_palette. Every block other than
 * PWR fuel passes through untouched, and fuel is swapped only while PWRContentConfig reports
 * enabled.
 */
package com.cytavo.world.gen;

import com.hbm.blocks.ModBlocks;
import com.hbm.registration.Registrar;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.pwr.PWRFuelBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Replaces PWR fuel with LWR elements when PWR content is enabled.
 */
public final class PWRSpaceshipProcessor implements StructureProcessor {
	public static final PWRSpaceshipProcessor INSTANCE = new PWRSpaceshipProcessor();
	/**
	 * Unit codec with no fields, always yielding the shared instance.
	 */
	public static final MapCodec<PWRSpaceshipProcessor> CODEC = MapCodec.unit(INSTANCE);

	private PWRSpaceshipProcessor() {
	}

	public static void register() {
		Registrar.registerStructureProcessorType("cytavo:pwr_spaceship_palette", CODEC);
	}

	@Override
	public MapCodec<PWRSpaceshipProcessor> codec() {
		return CODEC;
	}

	@Override
	public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos target,
			BlockPos reference, BlockPos relative, StructureTemplate.StructureBlockInfo original,
			StructurePlaceSettings settings) {
		// The config is read per block at placement time, so a change applies to structures placed
		// afterwards without re-registering.
		if (PWRContentConfig.enabled() && original.state().is((Block) ModBlocks.PWR_FUEL.get()))
			return new StructureTemplate.StructureBlockInfo(original.pos(),
					((PWRFuelBlock) CursedBlocks.LWR_ELEMENT.get()).defaultBlockState(), original.nbt());
		return original;
	}
}
