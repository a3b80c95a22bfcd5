// Stand-in for the host mod (com.hbm): com.hbm.handler.radiation.RadiationWorldHandler, written from the addon's callers.
package com.hbm.handler.radiation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** What strong radiation does to blocks: living ground dies. */
public final class RadiationWorldHandler {
    private RadiationWorldHandler() {
    }

    /** Grass and mycelium turn to coarse dirt, podzol to dirt. */
    public static void decayBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.MYCELIUM))
            level.setBlock(pos, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_ALL);
        else if (state.is(Blocks.PODZOL))
            level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
    }
}
