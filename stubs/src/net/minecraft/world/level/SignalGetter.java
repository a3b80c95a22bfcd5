// Stand-in for Minecraft: net.minecraft.world.level.SignalGetter, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Redstone signals read from the blocks around a position (weak signals only). */
public interface SignalGetter extends BlockGetter {
    /** The signal the block at pos sends towards the side it is looked at from. */
    default int getSignal(BlockPos pos, Direction direction) {
        // Minecraft also counts direct signals into a redstone-conducting block; this stub reads
        // only the block's own signal.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    default boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.VALUES) {
            if (getSignal(pos.relative(direction), direction) > 0) return true;
        }
        return false;
    }
}
