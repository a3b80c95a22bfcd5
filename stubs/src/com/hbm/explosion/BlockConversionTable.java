// Stand-in for the host mod (com.hbm): com.hbm.explosion.BlockConversionTable, written from the addon's callers.
package com.hbm.explosion;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Which block turns into which when a blast or fallout passes. */
public final class BlockConversionTable {
    /** Fallout: soil is scorched, snow melts. */
    public static final BlockConversionTable FALLOUT = new BlockConversionTable(Map.of(
            Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT,
            Blocks.DIRT, Blocks.COARSE_DIRT,
            Blocks.PODZOL, Blocks.COARSE_DIRT,
            Blocks.MYCELIUM, Blocks.COARSE_DIRT,
            Blocks.SNOW, Blocks.AIR));

    private final Map<Block, Block> conversions;

    private BlockConversionTable(Map<Block, Block> conversions) {
        this.conversions = conversions;
    }

    /** Converts the block at pos when the table has it; true when it did. */
    public boolean apply(Level level, BlockPos pos, RandomSource random) {
        BlockState state = level.getBlockState(pos);
        Block result = conversions.get(state.getBlock());
        if (result == null) return false;
        level.setBlock(pos, result.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    /** Converts every block within the radius of the centre. */
    public void sphere(Level level, BlockPos center, int radius, RandomSource random) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius)))
            if (pos.distSqr(center) <= (double) radius * radius) apply(level, pos.immutable(), random);
    }
}
