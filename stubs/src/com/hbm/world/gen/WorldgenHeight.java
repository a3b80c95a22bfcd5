// Stand-in for the host mod (com.hbm): com.hbm.world.gen.WorldgenHeight, written from the addon's callers.
package com.hbm.world.gen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Heights for world generation. */
public final class WorldgenHeight {
    private WorldgenHeight() {
    }

    /** One above the highest block in the column that blocks light (solid or fluid); the bottom if none. */
    public static int lightBlocking(BlockGetter level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = level.getMaxY(); y >= level.getMinY(); y--) {
            BlockState state = level.getBlockState(pos.set(x, y, z));
            if (state.isSolidRender() || !state.getFluidState().isEmpty()) return y + 1;
        }
        return level.getMinY();
    }
}
