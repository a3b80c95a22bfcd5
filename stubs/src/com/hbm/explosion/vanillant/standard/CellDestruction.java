// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.standard.CellDestruction, written from the addon's callers.
package com.hbm.explosion.vanillant.standard;

import com.hbm.explosion.vanillant.interfaces.ExplosionBlockProcessor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Block processors that clear the affected cells. */
public final class CellDestruction {
    private CellDestruction() {
    }

    /** Every affected block becomes air (no drops). */
    public static ExplosionBlockProcessor decay() {
        return (explosion, level, x, y, z, affected) -> {
            for (BlockPos pos : affected)
                if (!level.getBlockState(pos).isAir()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        };
    }
}
