// Stand-in for Minecraft: net.minecraft.world.level.redstone.NeighborUpdater, written from the addon's callers.
package net.minecraft.world.level.redstone;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Passes block changes on to the neighbours. */
public interface NeighborUpdater {
    /** Minecraft's order for neighbour updates. */
    Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    /** Tells the block at pos that its neighbour block changed (its neighborChanged). */
    static void executeUpdate(Level level, BlockState state, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
        // Exceptions pass straight through here, where Minecraft wraps them in a crash report
        // about the neighbour update.
        state.handleNeighborChanged(level, pos, neighborBlock, orientation, movedByPiston);
    }

    /**
     * Lets the block at pos recompute its state against the neighbour's new state (updateShape);
     * a changed state is set, and one that became air is destroyed (with drops unless flag 32).
     */
    static void executeShapeUpdate(LevelAccessor level, Direction direction, BlockPos pos, BlockPos neighborPos, BlockState neighborState, int flags, int recursionLeft) {
        BlockState state = level.getBlockState(pos);
        BlockState updated = state.updateShape(level, level, pos, direction, neighborPos, neighborState, level.getRandom());
        if (updated == state) return;
        if (updated.isAir() && !level.isClientSide()) {
            level.destroyBlock(pos, (flags & 32) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, updated, flags & ~32, recursionLeft);
        }
    }
}
