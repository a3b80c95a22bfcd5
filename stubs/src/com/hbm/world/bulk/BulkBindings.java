// Stand-in for the host mod (com.hbm): com.hbm.world.bulk.BulkBindings, written from the addon's callers.
package com.hbm.world.bulk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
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

    /** Every mod's bindings, found once with ServiceLoader, in class path order. */
    static List<BulkBindings> all() {
        return Loaded.ALL;
    }

    /** The bindings that publish exactly this class, with its kind there; null when none does. */
    static Kind of(Class<?> type) {
        return Loaded.KINDS.get(type);
    }

    /** A published class: the bindings that publish it and its index in their types(). */
    record Kind(BulkBindings bindings, int kind) {
    }

    /** The bindings the host found; the first to publish a class keeps it. */
    final class Loaded {
        static final List<BulkBindings> ALL;
        static final Map<Class<?>, Kind> KINDS = new HashMap<>();

        static {
            List<BulkBindings> found = new ArrayList<>();
            for (BulkBindings bindings : ServiceLoader.load(BulkBindings.class)) {
                found.add(bindings);
                Class<?>[] types = bindings.types();
                for (int kind = 0; kind < types.length; kind++) KINDS.putIfAbsent(types[kind], new Kind(bindings, kind));
            }
            ALL = List.copyOf(found);
        }

        private Loaded() {
        }
    }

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
