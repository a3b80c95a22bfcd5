// Stand-in for the host mod (com.hbm): com.hbm.blockentity.ChunkPublication, written from the addon's callers.
package com.hbm.blockentity;

import com.hbm.interfaces.injected.BlockEntityLifecycle;
import com.hbm.uninos.graph.LevelNodeGraph;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The host's chunk lifecycle: a chunk is promoted (published: its block entities join the
 * graphs) when it becomes readable and demoted when it stops being so. The level stand-in calls
 * {@link #promoteNow} and {@link #demote}; {@link #graphLoad} runs for each block entity published.
 */
public final class ChunkPublication {
    private static final Map<ServerLevel, LongOpenHashSet> PUBLISHING = new WeakHashMap<>();

    private ChunkPublication() {
    }

    /** Whether the chunk holding {@code pos} is being published right now. */
    public static boolean publishing(ServerLevel level, BlockPos pos) {
        LongOpenHashSet chunks = PUBLISHING.get(level);
        return chunks != null && chunks.contains(ChunkPos.pack(pos));
    }

    /** The chunks (packed ChunkPos) promoted and not demoted since. */
    public static long[] readableChunks(ServerLevel level) {
        return level.hbm$publishedChunks().toLongArray();
    }

    /** The redstone view that machines read while publishing; it is the level itself. */
    public static SignalGetter signals(ServerLevel level, BlockPos pos) {
        return level;
    }

    /** A published block entity joins the level's graphs. */
    public static void graphLoad(ServerLevel level, BlockEntity blockEntity) {
        if (blockEntity.getBlockState().getBlock() instanceof BlockEntityLifecycle lifecycle) lifecycle.hbm$blockEntityLoaded(level, blockEntity);
        if (blockEntity instanceof GraphResident resident) resident.onGraphLoad(level);
        // A new endpoint: the faces of the graph nodes around it are probed again.
        LevelNodeGraph.invalidateEndpointsAt(level, blockEntity.getBlockPos());
    }

    /** A removed block entity leaves the graphs and its watchers are told. */
    public static void graphRemoved(ServerLevel level, BlockEntity blockEntity) {
        if (blockEntity instanceof GraphResident resident) resident.onGraphDetach(level);
        if (blockEntity.getBlockState().getBlock() instanceof BlockEntityLifecycle lifecycle) lifecycle.hbm$blockEntityRemoved(level, blockEntity);
        // The machine is gone: every access handed out for it is cut.
        com.hbm.capability.ForeignBridges.of(blockEntity).sever();
        TransitionWatch.of(level).gone(blockEntity, false);
        LevelNodeGraph.invalidateEndpointsAt(level, blockEntity.getBlockPos());
    }

    /** The chunk becomes readable: its block entities are published. */
    public static void promoteNow(ServerLevel sl, LevelChunk lc) {
        long chunk = lc.getPos().pack();
        sl.hbm$publishedChunks().add(chunk);
        LongOpenHashSet chunks = PUBLISHING.computeIfAbsent(sl, ignored -> new LongOpenHashSet());
        chunks.add(chunk);
        try {
            for (BlockEntity be : new ArrayList<>(lc.getBlockEntities().values())) graphLoad(sl, be);
        } finally {
            chunks.remove(chunk);
        }
        TransitionWatch.of(sl).resumed(lc.getPos());
    }

    /** The chunk stops being readable: its block entities leave the graphs and watchers are told. */
    public static void demote(ServerLevel sl, ChunkPos pos) {
        sl.hbm$publishedChunks().remove(pos.pack());
        LevelChunk chunk = sl.getChunkSource().getChunkNow(pos.x(), pos.z());
        if (chunk != null) {
            List<BlockEntity> entities = new ArrayList<>(chunk.getBlockEntities().values());
            for (BlockEntity be : entities) if (be instanceof GraphResident resident) resident.onGraphDetach(sl);
        }
        TransitionWatch.of(sl).suspended(sl, pos);
    }
}
