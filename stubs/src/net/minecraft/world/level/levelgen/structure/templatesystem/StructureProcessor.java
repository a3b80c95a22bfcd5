// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import org.jspecify.annotations.Nullable;

/** Changes a template's blocks as they are placed: one by one, then all together. */
public interface StructureProcessor {
    MapCodec<? extends StructureProcessor> codec();

    /** The block to place instead of the original, or null to place none. */
    default StructureTemplate.@Nullable StructureBlockInfo processBlock(LevelReader level, BlockPos target, BlockPos reference,
            BlockPos relative, StructureTemplate.StructureBlockInfo original, StructurePlaceSettings settings) {
        return original;
    }

    /** The final list of blocks, after every block went through processBlock. */
    default List<StructureTemplate.StructureBlockInfo> finalizeProcessing(ServerLevelAccessor level, BlockPos piecePos,
            BlockPos structurePos, List<StructureTemplate.StructureBlockInfo> originalBlocks,
            List<StructureTemplate.StructureBlockInfo> processedBlocks, StructurePlaceSettings settings) {
        return processedBlocks;
    }
}
