// Stand-in for the host mod (com.hbm): com.hbm.blockentity.TransitionWatch, written from the addon's callers.
package com.hbm.blockentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Per level: who wants to hear that the block entity at a position goes away (removed, or its
 * chunk unloaded), and who wants to hear that chunks stop or start being readable.
 */
public final class TransitionWatch {
    private static final Map<ServerLevel, TransitionWatch> LEVELS = new WeakHashMap<>();

    /** Told once when the watched block entity is removed ({@code unload} false) or unloaded. */
    @FunctionalInterface
    public interface Watcher {
        void gone(BlockEntity be, boolean unload);
    }

    /** Told when a chunk (packed ChunkPos) stops or starts being readable. */
    public interface ChunkWatcher {
        void suspended(long chunk);

        void resumed(long chunk);
    }

    private final Long2ObjectOpenHashMap<List<Watcher>> watchers = new Long2ObjectOpenHashMap<>();
    private final List<ChunkWatcher> chunkWatchers = new ArrayList<>();

    private TransitionWatch() {
    }

    /** The level's watch; what ServerLevel.hbm() returns. */
    public static synchronized TransitionWatch of(ServerLevel level) {
        return LEVELS.computeIfAbsent(level, ignored -> new TransitionWatch());
    }

    public void watch(long pos, Watcher watcher) {
        List<Watcher> list = watchers.computeIfAbsent(pos, ignored -> new ArrayList<>(2));
        if (!list.contains(watcher)) list.add(watcher);
    }

    public void unwatch(long pos, Watcher watcher) {
        List<Watcher> list = watchers.get(pos);
        if (list == null) return;
        list.remove(watcher);
        if (list.isEmpty()) watchers.remove(pos);
    }

    public void watchChunks(ChunkWatcher watcher) {
        if (!chunkWatchers.contains(watcher)) chunkWatchers.add(watcher);
    }

    /** The block entity went away: every watcher of its position is told once and dropped. */
    void gone(BlockEntity be, boolean unload) {
        List<Watcher> list = watchers.remove(be.getBlockPos().asLong());
        if (list == null) return;
        for (Watcher watcher : List.copyOf(list)) watcher.gone(be, unload);
    }

    void suspended(ServerLevel level, ChunkPos chunk) {
        for (long pos : watchers.keySet().toLongArray()) {
            BlockPos at = BlockPos.of(pos);
            if (ChunkPos.pack(at) != chunk.pack()) continue;
            BlockEntity be = level.getBlockEntity(at);
            if (be != null) gone(be, true);
        }
        for (ChunkWatcher watcher : List.copyOf(chunkWatchers)) watcher.suspended(chunk.pack());
    }

    void resumed(ChunkPos chunk) {
        for (ChunkWatcher watcher : List.copyOf(chunkWatchers)) watcher.resumed(chunk.pack());
    }
}
