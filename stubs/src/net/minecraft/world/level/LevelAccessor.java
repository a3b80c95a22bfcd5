// Stand-in for Minecraft: net.minecraft.world.level.LevelAccessor, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level: blocks, entities, ticks, events. */
public interface LevelAccessor extends LevelReader, EntityGetter, ScheduledTickAccess {
    RandomSource getRandom();

    /**
     * Sets a block; flags are Block.UPDATE_* bits. False when nothing changed or the position is
     * outside the build height.
     */
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null, 512);
    }

    /** A level event (sound/particle id and data) for the clients near pos. */
    void levelEvent(Entity source, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }
}
