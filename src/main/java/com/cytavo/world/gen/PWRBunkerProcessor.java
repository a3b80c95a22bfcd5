/*
 * Stateless structure processor that hands each template block's state to
 * PWRGeneratedContent.palette and substitutes whatever it returns. register() records the unit
 * codec under the cytavo:pwr_bunker_palette type, so structure data naming that type can decode
 * it.
 */
package com.cytavo.world.gen;

import com.hbm.registration.Registrar;
import com.cytavo.blocks.machine.pwr.PWRGeneratedContent;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Swaps bunker blocks for their palette counterparts, keeping position and NBT.
 */
public final class PWRBunkerProcessor implements StructureProcessor {
	/**
	 * One shared instance. The unit codec always decodes to it since there is no configuration.
	 */
	public static final PWRBunkerProcessor INSTANCE = new PWRBunkerProcessor();
	public static final MapCodec<PWRBunkerProcessor> CODEC = MapCodec.unit(INSTANCE);

	private PWRBunkerProcessor() {
	}

	public static void register() {
		Registrar.registerStructureProcessorType("cytavo:pwr_bunker_palette", CODEC);
	}

	@Override
	public MapCodec<PWRBunkerProcessor> codec() {
		return CODEC;
	}

	@Override
	public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos target,
			BlockPos reference, BlockPos relative, StructureTemplate.StructureBlockInfo original,
			StructurePlaceSettings settings) {
		BlockState replacement = PWRGeneratedContent.palette(original.state());
		// Block states are shared instances, so == detects that palette left the state alone. In
		// that case the original info is reused without allocating.
		return replacement == original.state() ? original
				: new StructureTemplate.StructureBlockInfo(original.pos(), replacement, original.nbt());
	}
}
