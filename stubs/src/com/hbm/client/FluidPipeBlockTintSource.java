// Stand-in for the host mod (com.hbm): com.hbm.client.FluidPipeBlockTintSource, written from the addon's callers.
package com.hbm.client;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.state.BlockState;

/** Tints fluid pipes with the colour of their fluid. */
public final class FluidPipeBlockTintSource implements BlockTintSource {
    public static final FluidPipeBlockTintSource INSTANCE = new FluidPipeBlockTintSource();

    private FluidPipeBlockTintSource() {
    }

    @Override
    public int color(BlockState state) {
        return -1;
    }
}
