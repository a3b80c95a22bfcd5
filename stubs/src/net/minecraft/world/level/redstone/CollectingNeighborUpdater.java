// Stand-in for Minecraft: net.minecraft.world.level.redstone.CollectingNeighborUpdater, written from the addon's callers.
package net.minecraft.world.level.redstone;

import java.util.ArrayDeque;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Runs neighbour updates one after another instead of recursively: updates asked for while one
 * runs are queued and run after it, in order.
 */
public class CollectingNeighborUpdater implements NeighborUpdater {
    private final Level level;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private boolean running;

    public CollectingNeighborUpdater(Level level) {
        this.level = level;
    }

    /** Tells the six neighbours of pos (but the skipped side) that the block there changed. */
    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip, Orientation orientation) {
        BlockPos source = pos.immutable();
        for (Direction direction : UPDATE_ORDER) {
            if (direction != skip) neighborChanged(source.relative(direction), block, orientation);
        }
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, Orientation orientation) {
        run(() -> NeighborUpdater.executeUpdate(level, level.getBlockState(pos), pos, neighborBlock, orientation, false));
    }

    private void run(Runnable update) {
        queue.add(update);
        if (running) return;
        running = true;
        try {
            while (!queue.isEmpty()) queue.poll().run();
        } finally {
            queue.clear();
            running = false;
        }
    }
}
