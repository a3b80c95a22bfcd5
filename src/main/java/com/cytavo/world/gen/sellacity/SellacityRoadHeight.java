/*
 * Runs after per-block processing, so it sees final positions; it overwrites entries of the
 * processed list in place and returns that same list. Holding no state, one shared instance serves
 * every placement.
 */
package com.cytavo.world.gen.sellacity;

import com.hbm.registration.Registrar;
import com.hbm.world.gen.WorldgenHeight;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Moves road blocks onto the terrain: each block inside the piece's bounding box is
 * placed one below the light-blocking height of its column.
 */
public final class SellacityRoadHeight implements StructureProcessor {
	public static final SellacityRoadHeight INSTANCE = new SellacityRoadHeight();
	/**
	 * A unit codec writes no fields and always decodes to the shared instance.
	 */
	public static final MapCodec<SellacityRoadHeight> CODEC = MapCodec.unit(INSTANCE);

	private SellacityRoadHeight() { }

	public static void register() {
		Registrar.registerStructureProcessorType("cytavo:sellacity_road_height", CODEC);
	}

	@Override
	public MapCodec<SellacityRoadHeight> codec() {
		return CODEC;
	}

	@Override
	public List<StructureTemplate.StructureBlockInfo> finalizeProcessing(ServerLevelAccessor level, BlockPos piecePos,
							 BlockPos structurePos, List<StructureTemplate.StructureBlockInfo> originalBlocks,
							 List<StructureTemplate.StructureBlockInfo> processedBlocks, StructurePlaceSettings settings) {
		// Only blocks inside the clip box are moved.
		BoundingBox clip = settings.getBoundingBox();
		for (int i = 0; i < processedBlocks.size(); i++) {
			StructureTemplate.StructureBlockInfo block = processedBlocks.get(i);
			BlockPos pos = block.pos();
			// Only x and z are tested, so a block's template y never keeps it from moving; with no
			// bounding box set, every block moves.
			if (clip == null || (pos.getX() >= clip.minX() && pos.getX() <= clip.maxX()
					&& pos.getZ() >= clip.minZ() && pos.getZ() <= clip.maxZ())) {
				// Example: if the column's light-blocking height is 70, the block lands at y 69
				// whatever its template y was, so blocks sharing a column all land on the same y.
				BlockPos lifted = new BlockPos(pos.getX(), WorldgenHeight.lightBlocking(level, pos.getX(), pos.getZ()) - 1, pos.getZ());
				// State and NBT carry over unchanged; only the position differs.
				processedBlocks.set(i, new StructureTemplate.StructureBlockInfo(lifted, block.state(), block.nbt()));
			}
		}
		return processedBlocks;
	}
}
