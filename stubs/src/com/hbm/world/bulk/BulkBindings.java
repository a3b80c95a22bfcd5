// Stand-in for the host mod (com.hbm): com.hbm.world.bulk.BulkBindings, written from the addon's callers.
package com.hbm.world.bulk;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * How a mod's blocks and block entities take part in bulk world copies (schematics): each published class is a
 * "kind" (its index in types()), and the hooks say per kind what to capture and restore. Implementations are
 * found with java.util.ServiceLoader (META-INF/services/com.hbm.world.bulk.BulkBindings).
 */
public interface BulkBindings {
    Class<?>[] types();

    /** Whether a block of the kind needs any of the hooks below. */
    default boolean relevant(int kind, BlockState state) {
        return false;
    }

    /** Whether the block is one cell of a larger structure. */
    default boolean cell(int kind, BlockState state) {
        return false;
    }

    /** Writes the block's extra state into the tag (and hands further positions to out); true if it did. */
    default boolean capture(int kind, ServerLevel level, BlockPos pos, BlockState state, CompoundTag to, Consumer<BlockPos> out) {
        return false;
    }

    /** Restores the block's extra state from the tag once it is placed. */
    default void blockPublished(int kind, ServerLevel level, BlockPos pos, BlockState state, CompoundTag tag) {
    }

    /** Empties the block entity's inventory (its items are in the copy). */
    default void clearInventory(int kind, BlockEntity be) {
    }

    /** Makes the block entity drop nothing when it is removed. */
    default void forgetDrops(int kind, BlockEntity be) {
    }
}
