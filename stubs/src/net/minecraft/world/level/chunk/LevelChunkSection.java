// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunkSection, written from the addon's callers.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16³ cube of block states; the array is made on the first non-air block. */
public class LevelChunkSection {
    private BlockState[] states;
    private int nonAirCount;

    /** The state at section-local coordinates (0..15 each). */
    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states == null ? null : states[index(x, y, z)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets the state at section-local coordinates and returns the one that was there. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state.isAir()) return getBlockState(x, y, z);
            states = new BlockState[4096];
        }
        int index = index(x, y, z);
        BlockState old = states[index] == null ? Blocks.AIR.defaultBlockState() : states[index];
        states[index] = state;
        if (!old.isAir()) nonAirCount--;
        // Only non-air blocks are counted; Minecraft's section also counts randomly ticking blocks
        // and fluids.
        if (!state.isAir()) nonAirCount++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAirCount == 0;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}
