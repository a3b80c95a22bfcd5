// Stand-in for the host mod (com.hbm): com.hbm.platform.BlockLookupCache, written from the addon's callers.
package com.hbm.platform;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A lookup fixed to one position and side; find() asks the lookup each time, so nothing goes stale. */
public final class BlockLookupCache<T> {
    private final BlockApiLookup<T, ?> lookup;
    private final Level level;
    private final BlockPos pos;
    private final Object side;

    <C> BlockLookupCache(BlockApiLookup<T, C> lookup, Level level, BlockPos pos, C side) {
        this.lookup = lookup;
        this.level = level;
        this.pos = pos.immutable();
        this.side = side;
    }

    /** What the block at the position exposes on the side, or null. */
    @SuppressWarnings("unchecked")
    public T find() {
        return ((BlockApiLookup<T, Object>) lookup).find(level, pos, side);
    }
}
